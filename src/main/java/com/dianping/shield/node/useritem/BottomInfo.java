package com.dianping.shield.node.useritem;

/**
 * How a row stays at the bottom of the page: from when it starts hovering (once it reaches the
 * bottom itself, or always) and when it stops (NONE: it keeps hovering).
 */
public class BottomInfo {

    public enum StartType {
        SELF, ALWAYS
    }

    public enum EndType {
        NONE
    }

    public StartType startType = StartType.SELF;
    public EndType endType = EndType.NONE;
    public int offset;
}

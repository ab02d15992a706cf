package com.dianping.shield.node.useritem;

/**
 * How a row stays at the top of the page: from when it starts hovering (once it reaches the top
 * itself, or always) and when it stops (NONE: it keeps hovering).
 */
public class TopInfo {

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

package com.dianping.shield.node.useritem;

/**
 * Where a hovering view stands: in its place, hovering at the list's edge, or being pushed off it.
 */
public enum HoverState {
    NORMAL,
    HOVER,
    ENDING
}

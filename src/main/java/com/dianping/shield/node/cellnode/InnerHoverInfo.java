package com.dianping.shield.node.cellnode;

/**
 * How a node hovers on the page: not at all, kept at the top, or kept at the bottom, with its
 * offset (px) from that edge. Each kind tells whether the hover is active and where the node is
 * drawn for the list's current position.
 */
public abstract class InnerHoverInfo {

    public enum HoverType {
        HOVER_NORMAL, HOVER_TOP, HOVER_BOTTOM
    }

    public HoverType hoverType = HoverType.HOVER_NORMAL;
    public int offset;

    /** Whether the hover applies, for the edge position compare and the node's current extent. */
    public abstract boolean isHoverActive(int compare, int curStart, int curEnd);

    /** Where the hovering node is drawn, from the anchor position and the node's height. */
    public abstract int calculateOffset(int anchorLoc, int height);

    public abstract boolean isInRange(int compare, int curStart, int curEnd);
}

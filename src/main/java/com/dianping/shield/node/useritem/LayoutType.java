package com.dianping.shield.node.useritem;

/**
 * How the rows of a section are laid out: one under another across the full width, or as a
 * staggered grid (columns of rows of their own heights).
 */
public enum LayoutType {
    LINEAR_FULL_FILL, STAGGERED_GRID
}

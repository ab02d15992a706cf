package com.dianping.shield.node.useritem;

/**
 * A view that is one cell of a row laid out in cells (a grid's items).
 */
public class CellItem extends ViewItem {
    /** Its place among the items of its section (a grid section's items, in order). */
    public int index;
}

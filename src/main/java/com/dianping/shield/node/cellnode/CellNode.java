package com.dianping.shield.node.cellnode;

/**
 * One item of a page's list: a view of a row of a section of an agent's cell.
 */
public class CellNode {
    public ShieldRow row;

    public CellNode() {
    }

    public CellNode(ShieldRow row) {
        this.row = row;
    }

    /** Makes the node as new, to be used again: it belongs to no row. */
    public void reset() {
        row = null;
    }
}

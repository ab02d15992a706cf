package com.dianping.shield.node.cellnode;

import com.dianping.shield.entity.IndexPath;

/**
 * One item of a page's list: a view of a row of a section of an agent's cell. A node is a row kind
 * itself: the rows that row extensions make (a grid's, a scroll's) are nodes.
 */
public class CellNode extends ShieldRow {
    public ShieldRow row;

    public CellNode() {
    }

    public CellNode(ShieldRow row) {
        this.row = row;
    }

    private IndexPath indexPath;

    /**
     * Where the node stands: the path it was given, else its row's section and row index
     * (unavailable while in no row).
     */
    public IndexPath getIndexPath() {
        if (indexPath != null) {
            return indexPath;
        }
        IndexPath indexPath = new IndexPath();
        if (row != null) {
            indexPath.row = row.getRowIndex();
            if (row.section != null) {
                indexPath.section = row.section.getSectionIndex();
            }
        }
        return indexPath;
    }

    public void setIndexPath(IndexPath indexPath) {
        this.indexPath = indexPath;
    }

    /** The node as its row's callbacks are given it (their CellInfo). */
    public CellNode getCellInfo() {
        return this;
    }

    /** A row that is a node itself (an extension row) is its own one node: index 0; none else. */
    public CellNode getCellNode(int index) {
        return index == 0 ? this : null;
    }

    public int getSectionIndex() {
        return getIndexPath().section;
    }

    /** Makes the node as new, to be used again: it belongs to no row and has no path given. */
    public void reset() {
        row = null;
        indexPath = null;
    }
}

package com.dianping.shield.node.cellnode;

import com.dianping.shield.node.useritem.ViewItem;

/**
 * The node of one view of a row (a grid's or a scroll's child view): the view item it shows, in
 * its row.
 */
public class ItemNode extends CellNode {
    public final ViewItem viewItem;

    public ItemNode(ShieldRow row, ViewItem viewItem) {
        super(row);
        this.viewItem = viewItem;
    }
}

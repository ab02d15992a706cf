package com.dianping.shield.node.cellnode;

import com.dianping.shield.entity.ScrollDirection;

/**
 * A change of an item's attach status: where the item stands, its status before and now, the
 * direction of the move that changed it, and what else the manager tells.
 */
public class CellAttachEvent<T> {
    public final int position;
    public final T item;
    public final AttachStatus oldStatus;
    public final AttachStatus newStatus;
    public final ScrollDirection direction;
    public final Object extra;

    public CellAttachEvent(int position, T item, AttachStatus oldStatus, AttachStatus newStatus,
                           ScrollDirection direction, Object extra) {
        this.position = position;
        this.item = item;
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
        this.direction = direction;
        this.extra = extra;
    }
}

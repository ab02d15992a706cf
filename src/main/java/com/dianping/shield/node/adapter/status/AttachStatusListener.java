package com.dianping.shield.node.adapter.status;

import com.dianping.shield.node.cellnode.CellAttachEvent;

/**
 * Told when an item's attach status changes.
 */
public interface AttachStatusListener<T> {
    void onStatusChanged(CellAttachEvent<T> data);
}

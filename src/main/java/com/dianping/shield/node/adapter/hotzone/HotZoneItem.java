package com.dianping.shield.node.adapter.hotzone;

import com.dianping.shield.node.cellnode.CellNode;

/**
 * A node of the page found at a hot zone, with where it lies against the zone.
 */
public class HotZoneItem {
    public CellNode node;
    public HotZoneLocation location;

    public HotZoneItem(CellNode node, HotZoneLocation location) {
        this.node = node;
        this.location = location;
    }
}

/*
 * Pairs a cell's CellInfo with its HotZoneLocation in two public fields set by the constructor.
 */
package com.dianping.shield.node.adapter.hotzone;

import com.dianping.shield.entity.CellInfo;

public class CellHotZone {
    public CellInfo cellInfo;
    public HotZoneLocation location;

    public CellHotZone(CellInfo info, HotZoneLocation location) {
        this.cellInfo = info;
        this.location = location;
    }
}

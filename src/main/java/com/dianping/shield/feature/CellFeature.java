package com.dianping.shield.feature;

import com.dianping.shield.entity.CellInfo;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.adapter.hotzone.CellHotZone;

import java.util.ArrayList;

/**
 * An agent that watches which of its own cells pass the page's hot zones: the cells it asks about
 * (pairs of first and last cell; empty for all), and the cells found there after a scroll.
 */
public interface CellFeature {
    ArrayList<CellInfo> getCellInfos();

    void onCellHotZoneChanged(ArrayList<CellHotZone> cellHotZones, ScrollDirection scrollDirection);
}

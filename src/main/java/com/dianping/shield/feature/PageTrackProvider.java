package com.dianping.shield.feature;

import com.dianping.agentsdk.pagecontainer.ExposeTracker;
import com.dianping.agentsdk.pagecontainer.ViewTrackInfo;
import com.dianping.shield.entity.CellType;

/**
 * The page's exposure tracker, and the record to track for a view of a kind and view type.
 */
public interface PageTrackProvider {
    ExposeTracker getExposeTracker();

    ViewTrackInfo getTrackInfo(CellType cellType, int viewType);
}

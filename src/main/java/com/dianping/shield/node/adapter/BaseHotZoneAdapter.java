/*
 * Turns the hot-zone positions gathered for a scroll into node/location pairs and hands them to a
 * subclass. When enabled, onScrollDirection reads extraInfos.hotZones, which is keyed by item
 * index. It resolves each index through the bound NodeDataSource and can keep only four location
 * kinds. It then passes the list and the scroll direction to dispatchHotZones. setDataSource must
 * be called before any node can be resolved; without it, every lookup returns null and an empty
 * list is dispatched.
 */
package com.dianping.shield.node.adapter;

import android.util.SparseArray;

import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.adapter.hotzone.HotZoneItem;
import com.dianping.shield.node.adapter.hotzone.HotZoneLocation;
import com.dianping.shield.node.adapter.status.StatusHost;
import com.dianping.shield.node.cellnode.CellNode;

import java.util.ArrayList;

public abstract class BaseHotZoneAdapter extends AbstractAttachManager<CellNode> {

    private NodeDataSource dataSource;
    private boolean preloadEnabled = false;
    /**
     * Starts false, so nothing is collected until setEnabled(true) is called.
     */
    private boolean enabled;
    /**
     * When true, only BT_BE, BT_BT, US_BE and US_BT locations are passed on; when false, every
     * location is passed on.
     */
    private boolean filterHotZoneTypes = true;

    BaseHotZoneAdapter(StatusHost statusHost) {
        super(statusHost);
    }

    void setDataSource(NodeDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPreloadEnabled(boolean preloadEnabled) {
        this.preloadEnabled = preloadEnabled;
    }

    public void setFilterHotZoneTypes(boolean filterHotZoneTypes){
        this.filterHotZoneTypes = filterHotZoneTypes;
    }

    @Override
    public void onScrollDirection(ScrollDirection scrollDirection) {
        if (!enabled) {
            return;
        }
        collectHotZones(extraInfos.hotZones, scrollDirection);
    }

    /**
     * Returns null for a negative index, for an index at or past the data source's count, or when
     * no data source is bound.
     */
    private CellNode getNode(int index) {
        if (index < 0 || dataSource == null || index >= dataSource.getCount()) {
            return null;
        }
        return dataSource.getItem(index);
    }

    private void collectHotZones(SparseArray<HotZoneLocation> locations, ScrollDirection scrollDirection) {
        // With no entries, dispatchHotZones is not called at all.
        if (locations.size() == 0) {
            return;
        }

        ArrayList<HotZoneItem> hotZones = new ArrayList<>();

        for (int i = 0; i < locations.size(); i++) {
            int index = locations.keyAt(i);
            HotZoneLocation location = locations.valueAt(i);

            CellNode firstNode = getNode(index);
            // Stops at the first index that has no node but still dispatches the items gathered so
            // far. SparseArray keys run in ascending order, so keys 3, 7 and 12 with a count of 10
            // yield items for 3 and 7 only.
            if (firstNode == null) {
                break;
            }

            if (filterHotZoneTypes){
                if (location == HotZoneLocation.BT_BE || location == HotZoneLocation.BT_BT || location == HotZoneLocation.US_BE || location == HotZoneLocation.US_BT) {
                    hotZones.add(new HotZoneItem(firstNode, location));
                }
            }else {
                hotZones.add(new HotZoneItem(firstNode, location));
            }
        }
        dispatchHotZones(hotZones, scrollDirection);
    }

    public abstract void dispatchHotZones(ArrayList<HotZoneItem> hotZoneItems, ScrollDirection scrollDirection);
}

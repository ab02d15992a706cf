/*
 * Builds a grid cell's GridCellInfo from its slot children on each refresh. The views slot gives
 * the grid items, read directly from that slot's own children. The background and mask slots each
 * give one extra view through extraView. Fields are reset to null first, and children of other
 * types are ignored.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.cellitems.grid;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleBackgroundViewContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleMaskViewContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewsContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.items.cellitems.MRNModuleCellItemWrapperView;
import com.dianping.shield.dynamic.model.cell.GridCellInfo;
import com.dianping.shield.dynamic.model.view.ExtraViewInfo;
import com.dianping.shield.dynamic.model.view.ExtraViewUnionType;
import com.dianping.shield.dynamic.model.view.GridItemViewInfo;
import com.facebook.react.bridge.ReactContext;
import java.util.ArrayList;

/**
 * A grid cell (JS tag MRNModuleGridCellItemWrapper): its info is a GridCellInfo, filled from its slots.
 */
public class MRNModuleGridCellItemWrapperView extends MRNModuleCellItemWrapperView {

    public MRNModuleGridCellItemWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    protected Object createInfo() {
        return new GridCellInfo();
    }

    @Override
    public void refreshInfo() {
        super.refreshInfo();
        GridCellInfo info = (GridCellInfo) getInfo();
        info.setChildren(null);
        info.setBackgroundView(null);
        info.setMaskView(null);
        // a removed slot leaves no old value behind; of two slots of a kind the later one wins
        for (MRNModuleBaseWrapperView child : childWrapperViewList) {
            if (child instanceof MRNModuleViewsContainerWrapperView) {
                // A fresh list is made for each views slot, so a slot with no GridItemViewInfo
                // children still sets an empty list, not null.
                ArrayList<GridItemViewInfo> items = new ArrayList<>();
                // The slot's own info holds union-wrapped extra views, so the grid items are taken
                // from its children instead; items whose info is not a GridItemViewInfo are
                // skipped.
                for (MRNModuleBaseWrapperView item : child.getChildWrapperViews()) {
                    if (item.getInfo() instanceof GridItemViewInfo) {
                        items.add((GridItemViewInfo) item.getInfo());
                    }
                }
                info.setChildren(items);
            } else if (child instanceof MRNModuleBackgroundViewContainerWrapperView) {
                // An empty slot, or one whose view is not an ExtraViewInfo, leaves the background
                // null.
                info.setBackgroundView(extraView(((MRNModuleBackgroundViewContainerWrapperView) child).getChildInfo()));
            } else if (child instanceof MRNModuleMaskViewContainerWrapperView) {
                info.setMaskView(extraView(((MRNModuleMaskViewContainerWrapperView) child).getChildInfo()));
            }
        }
    }

    /** A background or mask slot's view as the union type a cell holds (null for an empty slot). */
    public static ExtraViewUnionType extraView(Object viewInfo) {
        // Only an ExtraViewInfo is wrapped; null or an info of any other type gives null.
        return viewInfo instanceof ExtraViewInfo ? new ExtraViewUnionType.ExtraViewInfo((ExtraViewInfo) viewInfo) : null;
    }
}

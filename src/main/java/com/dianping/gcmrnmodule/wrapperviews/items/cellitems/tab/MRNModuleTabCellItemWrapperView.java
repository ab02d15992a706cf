/*
 * Builds a tab cell's TabCellInfo from the wrapper views among its children. After the inherited
 * refresh, a shared static helper rewrites the tab list, slide bar, background and mask from those
 * slots. The tab module views call the same helper, so both kinds of tab info are filled the same
 * way.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.cellitems.tab;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.tab.MRNModuleTabSlideBarContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.tabmodule.MRNTabModuleTabViewContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleBackgroundViewContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleMaskViewContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.items.cellitems.MRNModuleCellItemWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.items.cellitems.grid.MRNModuleGridCellItemWrapperView;
import com.dianping.shield.dynamic.model.cell.TabCellInfo;
import com.dianping.shield.dynamic.model.view.TabViewInfo;
import com.dianping.shield.dynamic.model.view.ViewInfo;
import com.facebook.react.bridge.ReactContext;
import com.dianping.shield.dynamic.model.view.TabInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * A tab cell (JS tag MRNModuleTabCellItemWrapper): its info is a TabCellInfo, filled from its slots.
 */
public class MRNModuleTabCellItemWrapperView extends MRNModuleCellItemWrapperView {

    public MRNModuleTabCellItemWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    protected Object createInfo() {
        // Returns a fresh TabCellInfo on each call; refreshInfo later casts the result back to
        // TabCellInfo, so the two must stay in step.
        return new TabCellInfo();
    }

    @Override
    public void refreshInfo() {
        super.refreshInfo();
        // Runs after the base refresh, so the slot values are written over whatever that refresh
        // left on the info. childWrapperViewList is the inherited, ordered list of wrapper
        // children.
        fillTabSlots((TabCellInfo) getInfo(), childWrapperViewList);
    }

    /**
     * Fills a tab info (a tab cell's or a tab module's) from its slots: its tabs, slide bar,
     * background and mask; a removed slot leaves no old value behind.
     */
    @SuppressWarnings("unchecked")
    public static void fillTabSlots(TabInfo info, List<MRNModuleBaseWrapperView> slots) {
        // All four fields are cleared before the walk, so a slot missing from this pass leaves
        // null rather than last pass's value.
        info.setChildren(null);
        info.setSlideBar(null);
        info.setBackgroundView(null);
        info.setMaskView(null);
        // Each slot goes into at most one field, the first type test it passes; a child matching
        // none of the four types is ignored.
        for (MRNModuleBaseWrapperView child : slots) {
            if (child instanceof MRNTabModuleTabViewContainerWrapperView) {
                // Copies the tab container's list, so the info holds its own list, whose elements
                // are shared. The container's info must be a non-null ArrayList, or the cast or
                // the copy constructor throws.
                info.setChildren(new ArrayList<>((ArrayList<TabViewInfo>) child.getInfo()));
            } else if (child instanceof MRNModuleTabSlideBarContainerWrapperView) {
                // The slide bar's child info is cast straight to ViewInfo: null passes through,
                // and any other type throws ClassCastException.
                info.setSlideBar((ViewInfo) ((MRNModuleTabSlideBarContainerWrapperView) child).getChildInfo());
            } else if (child instanceof MRNModuleBackgroundViewContainerWrapperView) {
                // Background and mask values pass through
                // MRNModuleGridCellItemWrapperView.extraView before being stored.
                info.setBackgroundView(MRNModuleGridCellItemWrapperView.extraView(((MRNModuleBackgroundViewContainerWrapperView) child).getChildInfo()));
            } else if (child instanceof MRNModuleMaskViewContainerWrapperView) {
                info.setMaskView(MRNModuleGridCellItemWrapperView.extraView(((MRNModuleMaskViewContainerWrapperView) child).getChildInfo()));
            }
        }
    }
}

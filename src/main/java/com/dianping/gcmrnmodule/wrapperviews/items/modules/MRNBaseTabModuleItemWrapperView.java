/*
 * Shared base for tab modules. On refresh it fills the tab list, slide bar, background and mask
 * through the tab cell's helper, then takes the per-tab configs from a tabs-modules slot. It also
 * exposes the module containers of every such slot as one ordered map. Subclasses supply the info
 * object, which must be a BaseTabModuleInfo for the casts here to hold.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.modules;

import com.dianping.gcmrnmodule.protocols.IMRNModulesContainerInterface;
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseHostWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.items.cellitems.tab.MRNModuleTabCellItemWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.modulecontainer.MRNModuleModuleContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.tabmodule.MRNTabModuleTabsModulesContainerWrapperView;
import com.dianping.shield.dynamic.model.module.BaseTabModuleInfo;
import com.dianping.shield.dynamic.model.module.TabModuleConfigInfo;
import com.facebook.react.bridge.ReactContext;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A tab module (a module whose tabs each show other modules): its info is a tab module info whose tabs, slide bar, background and mask come from its slots, and whose tabs' configs come from its tabs' modules slot.
 */
public abstract class MRNBaseTabModuleItemWrapperView extends MRNModuleBaseHostWrapperView implements IMRNModulesContainerInterface {

    public MRNBaseTabModuleItemWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void refreshInfo() {
        super.refreshInfo();
        BaseTabModuleInfo info = (BaseTabModuleInfo) getInfo();
        // Uses the same children as below, so the slot fields and the tab configs come from one
        // snapshot of childWrapperViewList.
        MRNModuleTabCellItemWrapperView.fillTabSlots(info, childWrapperViewList);
        // Cleared first so that removing the tabs-modules slot drops the configs; with two such
        // slots the later one's list is kept.
        info.setTabConfigs(null);
        for (MRNModuleBaseWrapperView child : childWrapperViewList) {
            if (child instanceof MRNTabModuleTabsModulesContainerWrapperView) {
                // Copies the slot's list. A null or non-ArrayList info in that slot throws here.
                info.setTabConfigs(new ArrayList<>((ArrayList<TabModuleConfigInfo>) child.getInfo()));
            }
        }
    }

    @Override
    public Map<String, MRNModuleModuleContainerWrapperView> getModuleContainerViewMap() {
        // A new map is built on every call, so later child changes show up at once. With duplicate
        // keys across slots, putAll keeps the later container but the LinkedHashMap keeps the
        // key's first position: slots giving {a:X} then {a:Y} produce {a:Y} in a's original spot.
        Map<String, MRNModuleModuleContainerWrapperView> map = new LinkedHashMap<>();
        for (MRNModuleBaseWrapperView child : childWrapperViewList) {
            if (child instanceof MRNTabModuleTabsModulesContainerWrapperView) {
                map.putAll(((MRNTabModuleTabsModulesContainerWrapperView) child).getModuleContainerViewMap());
            }
        }
        return map;
    }
}

/*
 * Gathers the per-tab module lists of a tab module. Its info is the list of each tab child's
 * TabModuleConfigInfo, in child order. Its key-to-slot lookup keeps no map of its own; it merges
 * the maps of all tab children on each call.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.tabmodule;

import com.dianping.gcmrnmodule.protocols.IMRNModulesContainerInterface;
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.modulecontainer.MRNModuleModuleContainerWrapperView;
import com.dianping.shield.dynamic.model.module.TabModuleConfigInfo;
import com.facebook.react.bridge.ReactContext;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The tabs' modules of a tab module: its info is the list of the tabs' configs, in order; the module slots of all its tabs are found by their keys.
 */
public class MRNTabModuleTabsModulesContainerWrapperView extends MRNModuleBaseWrapperView implements IMRNModulesContainerInterface {

    public MRNTabModuleTabsModulesContainerWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    protected Object createInfo() {
        return new ArrayList<TabModuleConfigInfo>();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void refreshInfo() {
        super.refreshInfo();
        ArrayList<TabModuleConfigInfo> configs = (ArrayList<TabModuleConfigInfo>) getInfo();
        configs.clear();
        for (MRNModuleBaseWrapperView child : childWrapperViewList) {
            if (child instanceof MRNTabModuleTabModulesContainerWrapperView) {
                // Tab children create a TabModuleConfigInfo as their info, and this cast relies on
                // that; children of other types add nothing.
                configs.add((TabModuleConfigInfo) child.getInfo());
            }
        }
    }

    @Override
    public Map<String, MRNModuleModuleContainerWrapperView> getModuleContainerViewMap() {
        // A new map is built on every call, so changes to it reach no tab's own map; its values
        // are the tabs' slot views themselves.
        Map<String, MRNModuleModuleContainerWrapperView> map = new LinkedHashMap<>();
        for (MRNModuleBaseWrapperView child : childWrapperViewList) {
            if (child instanceof MRNTabModuleTabModulesContainerWrapperView) {
                // A key found in two tabs keeps the later tab's slot at the earlier key's
                // position: tabs {a:X, b:Y} then {b:Z} give {a:X, b:Z}.
                map.putAll(((MRNTabModuleTabModulesContainerWrapperView) child).getModuleContainerViewMap());
            }
        }
        return map;
    }
}

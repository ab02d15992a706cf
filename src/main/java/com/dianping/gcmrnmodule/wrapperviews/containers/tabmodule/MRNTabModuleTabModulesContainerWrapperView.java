/*
 * Describes one tab of a tab module as a TabModuleConfigInfo whose module keys come from its
 * module slot children. The same refresh fills a key-to-slot map, so a parent can find a slot by
 * its key.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.tabmodule;

import com.dianping.gcmrnmodule.protocols.IMRNModulesContainerInterface;
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.modulecontainer.MRNModuleModuleContainerWrapperView;
import com.dianping.shield.dynamic.model.module.TabModuleConfigInfo;
import com.facebook.react.bridge.ReactContext;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The modules of one tab of a tab module: its info is the tab's config, whose module keys are those of its module slots.
 */
public class MRNTabModuleTabModulesContainerWrapperView extends MRNModuleBaseWrapperView implements IMRNModulesContainerInterface {

    public MRNTabModuleTabModulesContainerWrapperView(ReactContext context) {
        super(context);
    }

    /**
     * Insertion-ordered, so iteration follows the order the slots were added; it starts empty and
     * is rebuilt on each refresh.
     */
    private final Map<String, MRNModuleModuleContainerWrapperView> moduleContainerViewMap = new LinkedHashMap<>();

    @Override
    protected Object createInfo() {
        return new TabModuleConfigInfo();
    }

    @Override
    public void refreshInfo() {
        super.refreshInfo();
        // Cleared first so slots removed since the last refresh drop out. collectModuleKeys is
        // then handed the children and this map, and its return value becomes the config's module
        // keys.
        moduleContainerViewMap.clear();
        ((TabModuleConfigInfo) getInfo()).setModuleKeys(MRNModuleModuleContainerWrapperView.collectModuleKeys(childWrapperViewList, moduleContainerViewMap));
    }

    @Override
    public Map<String, MRNModuleModuleContainerWrapperView> getModuleContainerViewMap() {
        // Returns the field itself, not a copy, so a caller holding it sees later refreshes.
        return moduleContainerViewMap;
    }
}

/*
 * Makes a container module's ContainerModuleInfo list the keys of its module container slots. Each
 * refresh clears a map kept on the view and hands it, with the children, to
 * MRNModuleModuleContainerWrapperView.collectModuleKeys. The keys it returns become the info's
 * module keys, and the getter exposes the map.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.modules;

import com.dianping.gcmrnmodule.protocols.IMRNModulesContainerInterface;
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseHostWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.modulecontainer.MRNModuleModuleContainerWrapperView;
import com.dianping.shield.dynamic.model.module.ContainerModuleInfo;
import com.facebook.react.bridge.ReactContext;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A container module (JS tag MRNContainerModuleItemWrapper): a module made of other modules; its info is a ContainerModuleInfo whose module keys are those of its module slots.
 */
public class MRNContainerModuleItemWrapperView extends MRNModuleBaseHostWrapperView implements IMRNModulesContainerInterface {

    public MRNContainerModuleItemWrapperView(ReactContext context) {
        super(context);
    }

    /**
     * Insertion-ordered, and returned live by the getter rather than copied, so callers holding it
     * see each later refresh.
     */
    private final Map<String, MRNModuleModuleContainerWrapperView> moduleContainerViewMap = new LinkedHashMap<>();

    @Override
    protected Object createInfo() {
        return new ContainerModuleInfo();
    }

    @Override
    public void refreshInfo() {
        super.refreshInfo();
        // Cleared before collectModuleKeys receives it, so containers from the previous refresh
        // don't linger.
        moduleContainerViewMap.clear();
        ((ContainerModuleInfo) getInfo()).setModuleKeys(MRNModuleModuleContainerWrapperView.collectModuleKeys(childWrapperViewList, moduleContainerViewMap));
    }

    @Override
    public Map<String, MRNModuleModuleContainerWrapperView> getModuleContainerViewMap() {
        return moduleContainerViewMap;
    }
}

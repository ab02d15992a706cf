package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer;

import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a one-view slot (JS tag MRNModuleViewContainerWrapper), and the base of the named
 * slots' managers: each of those names its own tag, builds its slot view and checks the tag of the
 * view put in it.
 */
public class MRNModuleViewContainerManager extends MRNModuleBaseViewGroupManager<MRNModuleViewContainerWrapperView> {

    public static final String NAME = "MRNModuleViewContainerWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleViewContainerWrapperView createViewInstance(ThemedReactContext context) {
        return new MRNModuleViewContainerWrapperView(context);
    }
}

package com.dianping.gcmrnmodule.wrapperviews.items.viewitems.hover;

import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a module's hover view (it stays on top of the page while the module scrolls) (JS tag MRNModuleHoverViewItemWrapper).
 */
public class MRNModuleHoverViewItemManager extends MRNModuleBaseViewGroupManager<MRNModuleHoverViewItemWrapperView> {

    public static final String NAME = "MRNModuleHoverViewItemWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleHoverViewItemWrapperView createViewInstance(ThemedReactContext context) {
        return new MRNModuleHoverViewItemWrapperView((ReactContext) context);
    }
}

/*
 * Registers the reusable extra view item wrapper with React Native under NAME and creates one
 * MRNModuleExtraReusableViewItemWrapperView for each JS element.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.viewitems.extrareuse;

import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a reusable extra view item (JS tag MRNModuleExtraReusableViewItemWrapper).
 */
public class MRNModuleExtraReusableViewItemManager extends MRNModuleBaseViewGroupManager<MRNModuleExtraReusableViewItemWrapperView> {

    public static final String NAME = "MRNModuleExtraReusableViewItemWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleExtraReusableViewItemWrapperView createViewInstance(ThemedReactContext context) {
        // ThemedReactContext is a ReactContext, so the cast always succeeds, and the new wrapper's
        // info is an ExtraReusableViewInfo.
        return new MRNModuleExtraReusableViewItemWrapperView((ReactContext) context);
    }
}

/*
 * Registers the grid item view wrapper with React Native under NAME and creates one
 * MRNModuleGridItemViewItemWrapperView for each JS element.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.viewitems.griditem;

import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a grid cell's item view (JS tag MRNModuleGridItemViewItemWrapper).
 */
public class MRNModuleGridItemViewItemManager extends MRNModuleBaseViewGroupManager<MRNModuleGridItemViewItemWrapperView> {

    public static final String NAME = "MRNModuleGridItemViewItemWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleGridItemViewItemWrapperView createViewInstance(ThemedReactContext context) {
        // ThemedReactContext is a ReactContext, so the cast always succeeds, and the new wrapper's
        // info is a GridItemViewInfo.
        return new MRNModuleGridItemViewItemWrapperView((ReactContext) context);
    }
}

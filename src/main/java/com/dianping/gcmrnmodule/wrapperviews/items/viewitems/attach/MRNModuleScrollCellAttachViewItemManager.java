/*
 * Registers the scroll cell attach view item wrapper with React Native under NAME and creates one
 * MRNModuleScrollCellAttachViewItemWrapperView for each JS element.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.viewitems.attach;

import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a scroll cell's attach view item (JS tag MRNModuleScrollCellAttachViewItemWrapper).
 */
public class MRNModuleScrollCellAttachViewItemManager extends MRNModuleBaseViewGroupManager<MRNModuleScrollCellAttachViewItemWrapperView> {

    public static final String NAME = "MRNModuleScrollCellAttachViewItemWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleScrollCellAttachViewItemWrapperView createViewInstance(ThemedReactContext context) {
        // ThemedReactContext is a ReactContext, so the cast always succeeds, and the new wrapper's
        // info is a ScrollCellAttachViewInfo.
        return new MRNModuleScrollCellAttachViewItemWrapperView((ReactContext) context);
    }
}

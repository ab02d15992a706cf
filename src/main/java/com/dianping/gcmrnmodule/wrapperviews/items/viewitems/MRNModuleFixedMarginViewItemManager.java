/*
 * Registers the fixed-margin view item wrapper with React Native under NAME and creates, for each
 * JS element, a wrapper view typed to FixedMarginViewInfo.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.viewitems;

import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.dianping.shield.dynamic.model.view.FixedMarginViewInfo;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a view item kept at fixed margins (JS tag MRNModuleFixedMarginViewItemWrapper).
 */
public class MRNModuleFixedMarginViewItemManager extends MRNModuleBaseViewGroupManager<MRNModuleFixedMarginViewItemWrapperView<FixedMarginViewInfo>> {

    public static final String NAME = "MRNModuleFixedMarginViewItemWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleFixedMarginViewItemWrapperView<FixedMarginViewInfo> createViewInstance(ThemedReactContext context) {
        // The diamond takes its type argument, FixedMarginViewInfo, from the return type.
        // ThemedReactContext is a ReactContext, so the cast always succeeds.
        return new MRNModuleFixedMarginViewItemWrapperView<>((ReactContext) context);
    }
}

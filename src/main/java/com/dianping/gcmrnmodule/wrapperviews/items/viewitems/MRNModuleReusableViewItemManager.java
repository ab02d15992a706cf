/*
 * Registers the reusable view item wrapper with React Native under NAME and creates, for each JS
 * element, a wrapper view typed to ReusableViewInfo.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.viewitems;

import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.dianping.shield.dynamic.model.view.ReusableViewInfo;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a reusable view item (JS tag MRNModuleReusableViewItemWrapper).
 */
public class MRNModuleReusableViewItemManager extends MRNModuleBaseViewGroupManager<MRNModuleReusableViewItemWrapperView<ReusableViewInfo>> {

    public static final String NAME = "MRNModuleReusableViewItemWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleReusableViewItemWrapperView<ReusableViewInfo> createViewInstance(ThemedReactContext context) {
        // The diamond takes ReusableViewInfo from the declared return type. ThemedReactContext is
        // a ReactContext, so the cast always succeeds.
        return new MRNModuleReusableViewItemWrapperView<>((ReactContext) context);
    }
}

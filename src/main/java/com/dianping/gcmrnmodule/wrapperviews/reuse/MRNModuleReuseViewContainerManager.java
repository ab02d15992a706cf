/*
 * Registers the single reusable view slot with React Native under NAME and creates one
 * MRNModuleReuseViewContainerWrapperView for each JS element. checkChildren restricts the slot's
 * children to reusable view items.
 */
package com.dianping.gcmrnmodule.wrapperviews.reuse;

import android.view.View;
import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleReusableViewItemWrapperView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a slot holding one reusable view (JS tag MRNModuleReuseViewContainerWrapper).
 */
public class MRNModuleReuseViewContainerManager extends MRNModuleBaseViewGroupManager<MRNModuleReuseViewContainerWrapperView> {

    public static final String NAME = "MRNModuleReuseViewContainerWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleReuseViewContainerWrapperView createViewInstance(ThemedReactContext context) {
        // ThemedReactContext is a ReactContext, so the cast always succeeds.
        return new MRNModuleReuseViewContainerWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNModuleReuseViewContainerWrapperView parent, View child, int index) {
        // The test is instanceof, so subclasses such as MRNModuleGridItemViewItemWrapperView pass
        // as well. The parent and index are not consulted, and any other child type is flagged
        // with a message naming the reusable view tag.
        SoftAssertions.assertCondition(child instanceof MRNModuleReusableViewItemWrapperView, "MRNModuleReuseViewContainer 需要使用 MRNModuleReusableView 标签");
    }
}

/*
 * Registers the native side of the JS tag named by NAME: each view it creates is a reuse-views
 * container wrapper, and each child added to one is checked to be a reusable view item wrapper.
 */
package com.dianping.gcmrnmodule.wrapperviews.reuse;

import android.view.View;
import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleReusableViewItemWrapperView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a slot holding several reusable views (JS tag MRNModuleReuseViewsContainerWrapper).
 */
public class MRNModuleReuseViewsContainerManager extends MRNModuleBaseViewGroupManager<MRNModuleReuseViewsContainerWrapperView> {

    /**
     * Must match the tag used on the JS side; getName hands it to React Native.
     */
    public static final String NAME = "MRNModuleReuseViewsContainerWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleReuseViewsContainerWrapperView createViewInstance(ThemedReactContext context) {
        return new MRNModuleReuseViewsContainerWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNModuleReuseViewsContainerWrapperView parent, View child, int index) {
        // Any child that is not a reusable view item wrapper fails this soft assertion, and the
        // message names the tag to use.
        SoftAssertions.assertCondition(child instanceof MRNModuleReusableViewItemWrapperView, "MRNModuleReuseViewsContainer 需要使用 MRNModuleReusableView 标签");
    }
}

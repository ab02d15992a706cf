/*
 * Registers the native side of a tab module's tabs slot under the tag NAME. Each instance builds a
 * MRNTabModuleTabViewContainerWrapperView, which lists its tab view items' infos in order. The
 * child check soft-asserts that each child is a MRNModuleTabViewItemWrapperView.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.tabmodule;

import android.view.View;
import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.tab.MRNModuleTabViewItemWrapperView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of the tabs slot (JS tag MRNTabModuleTabViewContainerWrapper).
 */
public class MRNTabModuleTabViewContainerWrapperManager extends MRNModuleBaseViewGroupManager<MRNTabModuleTabViewContainerWrapperView> {

    public static final String NAME = "MRNTabModuleTabViewContainerWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNTabModuleTabViewContainerWrapperView createViewInstance(ThemedReactContext context) {
        return new MRNTabModuleTabViewContainerWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNTabModuleTabViewContainerWrapperView parent, View child, int index) {
        // Only the child's type is looked at, so the slot may hold any number of tabs, each
        // checked on its own.
        SoftAssertions.assertCondition(child instanceof MRNModuleTabViewItemWrapperView, "MRNTabModule 的 tabs 属性需要使用 MRNModuleTabView 标签");
    }
}

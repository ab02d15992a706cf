/*
 * Registers the native side of a tab module's per-tab module lists under the tag NAME. Each
 * instance builds a MRNTabModuleTabsModulesContainerWrapperView. The child check soft-asserts that
 * each child is a MRNTabModuleTabModulesContainerWrapperView, one child per tab.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.tabmodule;

import android.view.View;
import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a tab module's tabs' modules (JS tag MRNTabModuleTabsModulesContainerWrapper): one child a tab.
 */
public class MRNTabModuleTabsModulesContainerWrapperManager extends MRNModuleBaseViewGroupManager<MRNTabModuleTabsModulesContainerWrapperView> {

    public static final String NAME = "MRNTabModuleTabsModulesContainerWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNTabModuleTabsModulesContainerWrapperView createViewInstance(ThemedReactContext context) {
        return new MRNTabModuleTabsModulesContainerWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNTabModuleTabsModulesContainerWrapperView parent, View child, int index) {
        // The wrapper view's refresh keeps only children of this same type, so a child that fails
        // this check also adds no config.
        SoftAssertions.assertCondition(child instanceof MRNTabModuleTabModulesContainerWrapperView, "MRNTabModule 的 tabModules 属性需要使用 MRNTabModuleTabModulesContainer 标签");
    }
}

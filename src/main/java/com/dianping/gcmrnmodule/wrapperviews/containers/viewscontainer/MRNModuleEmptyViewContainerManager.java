/*
 * Registers the native side of a module's empty view slot under the tag NAME. Each instance builds
 * a MRNModuleEmptyViewContainerWrapperView, a one-view slot whose getChildInfo gives its first
 * child's info. The child check soft-asserts that the child is a MRNModuleViewItemWrapperView.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer;

import android.view.View;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleViewItemWrapperView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a module's empty view slot (JS tag MRNModuleEmptyViewContainerWrapper): it holds one view item.
 */
public class MRNModuleEmptyViewContainerManager extends MRNModuleViewContainerManager {

    public static final String NAME = "MRNModuleEmptyViewContainerWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleViewContainerWrapperView createViewInstance(ThemedReactContext context) {
        return new MRNModuleEmptyViewContainerWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNModuleViewContainerWrapperView parent, View child, int index) {
        // The message lists the module, modules page and page tags, since all three use this slot;
        // only the child's type is checked.
        SoftAssertions.assertCondition(child instanceof MRNModuleViewItemWrapperView, "MRNModule/MRNModulesVC/MRNModulesVCPage 的 emptyView 属性需要使用 MRNModuleView 标签");
    }
}

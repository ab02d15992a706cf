/*
 * Registers the native side of a tab's slide bar slot under the tag NAME. Each instance gets a
 * MRNModuleTabSlideBarContainerWrapperView, a one-view slot. The child check soft-asserts that
 * what is placed in it is a MRNModuleViewItemWrapperView.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.tab;

import android.view.View;
import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleViewItemWrapperView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a tab's slide bar slot (JS tag MRNModuleTabSlideBarContainerWrapper): it holds one view item.
 */
public class MRNModuleTabSlideBarContainerManager extends MRNModuleBaseViewGroupManager<MRNModuleTabSlideBarContainerWrapperView> {

    public static final String NAME = "MRNModuleTabSlideBarContainerWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleTabSlideBarContainerWrapperView createViewInstance(ThemedReactContext context) {
        return new MRNModuleTabSlideBarContainerWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNModuleTabSlideBarContainerWrapperView parent, View child, int index) {
        // The message names both tab cells and tab modules because the one slot serves both; only
        // the child's type is checked.
        SoftAssertions.assertCondition(child instanceof MRNModuleViewItemWrapperView, "MRNModuleTabCell/MRNTabModule 的 slideBar 属性需要使用 MRNModuleView 标签");
    }
}

/*
 * Registers the native side of a scroll cell's child views slot under the tag NAME. Each instance
 * builds a MRNModuleViewsContainerWrapperView, which lists several children rather than one. The
 * child check soft-asserts that each child is a MRNModuleViewItemWrapperView.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer;

import android.view.View;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleViewItemWrapperView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a scroll cell's child views slot (JS tag MRNModuleViewsContainerWrapper): it holds extra views, in order.
 */
public class MRNModuleViewsContainerManager extends MRNModuleViewContainerManager {

    public static final String NAME = "MRNModuleViewsContainerWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleViewContainerWrapperView createViewInstance(ThemedReactContext context) {
        return new MRNModuleViewsContainerWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNModuleViewContainerWrapperView parent, View child, int index) {
        // Any view item type passes here, but the wrapper view's refresh keeps only extra view
        // infos, so other items add nothing to the list.
        SoftAssertions.assertCondition(child instanceof MRNModuleViewItemWrapperView, "MRNModuleScrollCell 的 views 属性需要使用 MRNModuleExtraView 相关的标签");
    }
}

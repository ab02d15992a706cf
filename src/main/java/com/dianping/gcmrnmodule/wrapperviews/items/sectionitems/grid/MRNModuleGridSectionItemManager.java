/*
 * Registers the grid section wrapper with React Native under the name in NAME and creates one
 * MRNModuleGridSectionItemWrapperView for each JS element. checkChildren flags any child that is
 * not a module wrapper view.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.sectionitems.grid;

import android.view.View;
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a grid section (JS tag MRNModuleGridSectionItemWrapper).
 */
public class MRNModuleGridSectionItemManager extends MRNModuleBaseViewGroupManager<MRNModuleGridSectionItemWrapperView> {

    public static final String NAME = "MRNModuleGridSectionItemWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleGridSectionItemWrapperView createViewInstance(ThemedReactContext context) {
        // ThemedReactContext is a ReactContext, so this cast always succeeds.
        return new MRNModuleGridSectionItemWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNModuleGridSectionItemWrapperView parent, View child, int index) {
        // Only the child's type is checked; the parent and index are ignored, so any module
        // wrapper view of any slot kind passes.
        SoftAssertions.assertCondition(child instanceof MRNModuleBaseWrapperView, "MRNModuleSection 的属性需要使用 MRNModuleSection 相关的容器标签");
    }
}

/*
 * Registers the waterfall section wrapper with React Native under the name in NAME and creates one
 * MRNModuleWaterfallSectionItemWrapperView for each JS element. checkChildren flags any child that
 * is not a module wrapper view.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.sectionitems.waterfall;

import android.view.View;
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a waterfall section (JS tag MRNModuleWaterfallSectionItemWrapper).
 */
public class MRNModuleWaterfallSectionItemManager extends MRNModuleBaseViewGroupManager<MRNModuleWaterfallSectionItemWrapperView> {

    public static final String NAME = "MRNModuleWaterfallSectionItemWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleWaterfallSectionItemWrapperView createViewInstance(ThemedReactContext context) {
        // ThemedReactContext is a ReactContext, so this cast always succeeds.
        return new MRNModuleWaterfallSectionItemWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNModuleWaterfallSectionItemWrapperView parent, View child, int index) {
        // The test is on type alone, with the same rule and message as the grid and normal section
        // managers, so any module wrapper view passes whatever kind of slot it is.
        SoftAssertions.assertCondition(child instanceof MRNModuleBaseWrapperView, "MRNModuleSection 的属性需要使用 MRNModuleSection 相关的容器标签");
    }
}

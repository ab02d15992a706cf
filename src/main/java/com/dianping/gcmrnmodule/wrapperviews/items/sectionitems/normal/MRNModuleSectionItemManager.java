/*
 * Registers the normal section wrapper with React Native under the name in NAME and creates one
 * MRNModuleSectionItemWrapperView for each JS element. checkChildren flags any child that is not a
 * module wrapper view.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.sectionitems.normal;

import android.view.View;
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a normal section (JS tag MRNModuleSectionItemWrapper): its slots (cells, header and footer cells and views, background) are its children.
 */
public class MRNModuleSectionItemManager extends MRNModuleBaseViewGroupManager<MRNModuleSectionItemWrapperView> {

    public static final String NAME = "MRNModuleSectionItemWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleSectionItemWrapperView createViewInstance(ThemedReactContext context) {
        // ThemedReactContext is a ReactContext, so this cast always succeeds.
        return new MRNModuleSectionItemWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNModuleSectionItemWrapperView parent, View child, int index) {
        // Only the child's type is tested; the parent and index are not used, so a cells slot, a
        // header or footer slot or a background slot all pass alike.
        SoftAssertions.assertCondition(child instanceof MRNModuleBaseWrapperView, "MRNModuleSection 的属性需要使用 MRNModuleSection 相关的容器标签");
    }
}

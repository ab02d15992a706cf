/*
 * Registers the native side of one tab's module list under the tag NAME. Each instance builds a
 * MRNTabModuleTabModulesContainerWrapperView, whose refresh collects module keys from its
 * children. The child check soft-asserts that each child is a MRNModuleModuleContainerWrapperView,
 * the module slot type those keys are read from.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.tabmodule;

import android.view.View;
import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.modulecontainer.MRNModuleModuleContainerWrapperView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of one tab's modules (JS tag MRNTabModuleTabModulesContainerWrapper): it holds module slots.
 */
public class MRNTabModuleTabModulesContainerWrapperManager extends MRNModuleBaseViewGroupManager<MRNTabModuleTabModulesContainerWrapperView> {

    public static final String NAME = "MRNTabModuleTabModulesContainerWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNTabModuleTabModulesContainerWrapperView createViewInstance(ThemedReactContext context) {
        return new MRNTabModuleTabModulesContainerWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNTabModuleTabModulesContainerWrapperView parent, View child, int index) {
        // Only the child's type is looked at; parent and index go unused, so any number of module
        // slots pass.
        SoftAssertions.assertCondition(child instanceof MRNModuleModuleContainerWrapperView, "MRNTabModule 的 modules 属性需要使用 MRNModuleModuleContainer 标签");
    }
}

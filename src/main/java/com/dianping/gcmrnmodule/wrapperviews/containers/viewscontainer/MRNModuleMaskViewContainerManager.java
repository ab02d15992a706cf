/*
 * Registers the native side of a cell's mask view slot under the tag NAME. Each instance builds a
 * MRNModuleMaskViewContainerWrapperView, which the grid cell picks out by type. The child check
 * soft-asserts that the child is a MRNModuleExtraViewItemWrapperView.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer;

import android.view.View;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.extra.MRNModuleExtraViewItemWrapperView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a cell's mask view slot (JS tag MRNModuleMaskViewContainerWrapper): it holds one extra view.
 */
public class MRNModuleMaskViewContainerManager extends MRNModuleViewContainerManager {

    public static final String NAME = "MRNModuleMaskViewContainerWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleViewContainerWrapperView createViewInstance(ThemedReactContext context) {
        return new MRNModuleMaskViewContainerWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNModuleViewContainerWrapperView parent, View child, int index) {
        // The grid cell keeps this slot's view only when its info is an ExtraViewInfo; any other
        // info leaves the cell's mask null.
        SoftAssertions.assertCondition(child instanceof MRNModuleExtraViewItemWrapperView, "MRNModuleScrollCell 的 maskView 属性需要使用 MRNModuleExtraView 标签");
    }
}

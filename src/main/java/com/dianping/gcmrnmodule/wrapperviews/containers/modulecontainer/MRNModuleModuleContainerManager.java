/*
 * Registers the view manager for the tag MRNModuleModuleContainerWrapper. It creates module slot
 * views and checks each added child before the base manager mirrors it into the slot's wrapper
 * list and marks the host above for an update.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.modulecontainer;

import android.view.View;
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseHostWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a module's slot (JS tag MRNModuleModuleContainerWrapper): it holds one module item.
 */
public class MRNModuleModuleContainerManager extends MRNModuleBaseViewGroupManager<MRNModuleModuleContainerWrapperView> {

    public static final String NAME = "MRNModuleModuleContainerWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleModuleContainerWrapperView createViewInstance(ThemedReactContext context) {
        return new MRNModuleModuleContainerWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNModuleModuleContainerWrapperView parent, View child, int index) {
        // The child must be a host wrapper view, meaning the top of a module tree with a host of
        // its own. Any other view fails the check with a message asking for a module tag.
        SoftAssertions.assertCondition(child instanceof MRNModuleBaseHostWrapperView, "MRNModuleModuleContainer 需要使用 MRNModule 相关的模块标签");
    }
}

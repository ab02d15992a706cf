/*
 * Registers the view manager for the tag MRNModulePopViewContainerWrapper. It creates pop slot
 * views and checks each child JS adds before the base manager mirrors wrapper children into the
 * slot's wrapper list and marks the host above for an update.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.module;

import android.view.View;
import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.pop.MRNModulePopViewItemWrapperView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a module's pop view slot (JS tag MRNModulePopViewContainerWrapper): it holds one view item.
 */
public class MRNModulePopViewContainerManager extends MRNModuleBaseViewGroupManager<MRNModulePopViewContainerWrapperView> {

    public static final String NAME = "MRNModulePopViewContainerWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModulePopViewContainerWrapperView createViewInstance(ThemedReactContext context) {
        return new MRNModulePopViewContainerWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNModulePopViewContainerWrapperView parent, View child, int index) {
        // Every added child must be a pop view item. The message names the tag JS should use
        // instead, and the index plays no part in the check.
        SoftAssertions.assertCondition(child instanceof MRNModulePopViewItemWrapperView, "MRNModule 的 popView 属性需要使用 MRNModulePopView 标签");
    }
}

/*
 * Registers the native side of a scroll cell's attach view slot. React Native finds this manager
 * by the tag NAME, and it builds a MRNModuleScrollCellAttachViewContainerWrapperView for each
 * instance. Its child check raises a soft assertion unless the child placed in the slot is a
 * MRNModuleScrollCellAttachViewItemWrapperView.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.scrollcell;

import android.view.View;

import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.attach.MRNModuleScrollCellAttachViewItemWrapperView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a scroll cell's attach view slot (JS tag MRNModuleScrollCellAttachViewContainerWrapper).
 */
public class MRNModuleScrollCellAttachViewContainerManager extends MRNModuleViewContainerManager {

    /**
     * The tag JS uses for this slot; the JS component name must match it exactly.
     */
    public static final String NAME = "MRNModuleScrollCellAttachViewContainerWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleViewContainerWrapperView createViewInstance(ThemedReactContext context) {
        return new MRNModuleScrollCellAttachViewContainerWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNModuleViewContainerWrapperView parent, View child, int index) {
        // Only the child's type is looked at; parent and index play no part in the check.
        SoftAssertions.assertCondition(child instanceof MRNModuleScrollCellAttachViewItemWrapperView,
                "MRNModuleScrollCell 的 attachView 属性需要使用 MRNModuleScrollCellAttachView 标签");
    }
}

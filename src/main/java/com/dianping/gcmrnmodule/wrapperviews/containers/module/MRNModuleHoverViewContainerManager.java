/*
 * Registers the view manager for the tag MRNModuleHoverViewContainerWrapper. It creates hover slot
 * views and checks each child JS adds to one. The base manager then mirrors wrapper children into
 * the slot's wrapper list and marks the host above for an update.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.module;

import android.view.View;
import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.hover.MRNModuleHoverViewItemWrapperView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a module's hover view slot (JS tag MRNModuleHoverViewContainerWrapper): it holds one view item.
 */
public class MRNModuleHoverViewContainerManager extends MRNModuleBaseViewGroupManager<MRNModuleHoverViewContainerWrapperView> {

    public static final String NAME = "MRNModuleHoverViewContainerWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleHoverViewContainerWrapperView createViewInstance(ThemedReactContext context) {
        // ThemedReactContext is a subclass of ReactContext, so this cast always holds.
        return new MRNModuleHoverViewContainerWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNModuleHoverViewContainerWrapperView parent, View child, int index) {
        // Runs for every child added, whether or not it is a wrapper view. The child must be a
        // hover view item, and the message tells the JS author which tag to use. The index is not
        // checked.
        SoftAssertions.assertCondition(child instanceof MRNModuleHoverViewItemWrapperView, "MRNModule 的 hoverView 属性需要使用 MRNModuleHoverView 标签");
    }
}

/*
 * Registers the scroll cell wrapper with React Native. It names the JS tag, builds each view,
 * checks that every child is a view container slot, and exports the two direct events the view can
 * post to JS.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.cellitems.scroll;

import android.view.View;

import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerWrapperView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.Map;

/**
 * The manager of a scroll cell (JS tag MRNModuleScrollCellItemWrapper): its slots (child views,
 * background, mask, attach view) are its children, and JS hears its attach and page-change events
 * (MRNModuleScrollCellItemWrapperView posts them).
 */
public class MRNModuleScrollCellItemManager extends MRNModuleBaseViewGroupManager<MRNModuleScrollCellItemWrapperView> {

    public static final String NAME = "MRNModuleScrollCellItemWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleScrollCellItemWrapperView createViewInstance(ThemedReactContext context) {
        return new MRNModuleScrollCellItemWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNModuleScrollCellItemWrapperView parent, View child, int index) {
        // Only the child's type is tested, and parent and index are ignored. Any number of
        // container slots in any order passes, while a child of another type fails the soft
        // assertion.
        SoftAssertions.assertCondition(child instanceof MRNModuleViewContainerWrapperView,
                "MRNModuleScrollCell 的属性需要使用 MRNModuleScrollCell 相关的容器标签");
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Maps onAttachTriggered and onPageChanged to JS props of the same name. A JS handler
        // under any other name would not be called.
        return MapBuilder.<String, Object>of(
                "onAttachTriggered", MapBuilder.of("registrationName", "onAttachTriggered"),
                "onPageChanged", MapBuilder.of("registrationName", "onPageChanged"));
    }
}

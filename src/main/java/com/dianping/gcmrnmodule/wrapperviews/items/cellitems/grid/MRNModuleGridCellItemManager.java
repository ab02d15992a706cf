/*
 * Registers the native side of a grid cell under the tag NAME. Each instance builds a
 * MRNModuleGridCellItemWrapperView, whose refresh fills a GridCellInfo from its slots. The child
 * check soft-asserts that each child is a view slot type, and two direct events are exported for
 * JS.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.cellitems.grid;

import android.view.View;
import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerWrapperView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import java.util.Map;

/**
 * The manager of a grid cell (JS tag MRNModuleGridCellItemWrapper).
 */
public class MRNModuleGridCellItemManager extends MRNModuleBaseViewGroupManager<MRNModuleGridCellItemWrapperView> {

    public static final String NAME = "MRNModuleGridCellItemWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleGridCellItemWrapperView createViewInstance(ThemedReactContext context) {
        return new MRNModuleGridCellItemWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNModuleGridCellItemWrapperView parent, View child, int index) {
        // Any MRNModuleViewContainerWrapperView passes, including the views, background and mask
        // slots; which of them the cell uses is decided by its refresh.
        SoftAssertions.assertCondition(child instanceof MRNModuleViewContainerWrapperView, "MRNModuleGridCell 的属性需要使用 MRNModuleGridCell 相关的容器标签");
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each event's registration name equals its own name, so JS receives the events through
        // the onSelect and onExpose props.
        return MapBuilder.<String, Object>of(
                "onSelect", MapBuilder.of("registrationName", "onSelect"),
                "onExpose", MapBuilder.of("registrationName", "onExpose"));
    }
}

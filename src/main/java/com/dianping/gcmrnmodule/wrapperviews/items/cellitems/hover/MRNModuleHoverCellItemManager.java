/*
 * Registers the native side of a hover cell under the tag NAME. Each instance builds a
 * MRNModuleHoverCellItemWrapperView, whose info is a HoverCellInfo, and the three direct events it
 * may send are exported for JS. Unlike the slot managers, this manager overrides no child check.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.cellitems.hover;

import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import java.util.Map;

/**
 * The manager of a hover cell (it sticks to the page's top while its section scrolls past) (JS tag MRNModuleHoverCellItemWrapper).
 */
public class MRNModuleHoverCellItemManager extends MRNModuleBaseViewGroupManager<MRNModuleHoverCellItemWrapperView> {

    public static final String NAME = "MRNModuleHoverCellItemWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleHoverCellItemWrapperView createViewInstance(ThemedReactContext context) {
        return new MRNModuleHoverCellItemWrapperView((ReactContext) context);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Besides the onSelect and onExpose events that grid cells also export, a hover cell adds
        // onHoverStatusChanged; each registration name equals its event name.
        return MapBuilder.<String, Object>of(
                "onSelect", MapBuilder.of("registrationName", "onSelect"),
                "onExpose", MapBuilder.of("registrationName", "onExpose"),
                "onHoverStatusChanged", MapBuilder.of("registrationName", "onHoverStatusChanged"));
    }
}

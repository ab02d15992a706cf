/*
 * Registers the tab cell wrapper with React Native: its JS tag name, view creation and exported
 * direct events. No child check is overridden here, unlike the scroll cell manager.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.cellitems.tab;

import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import java.util.Map;

/**
 * The manager of a tab cell (JS tag MRNModuleTabCellItemWrapper).
 */
public class MRNModuleTabCellItemManager extends MRNModuleBaseViewGroupManager<MRNModuleTabCellItemWrapperView> {

    public static final String NAME = "MRNModuleTabCellItemWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleTabCellItemWrapperView createViewInstance(ThemedReactContext context) {
        return new MRNModuleTabCellItemWrapperView((ReactContext) context);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Selection, exposure and hover-status changes each reach a JS prop of the same name. Any
        // new event the view posts needs its own entry here before JS can receive it.
        return MapBuilder.<String, Object>of(
                "onSelect", MapBuilder.of("registrationName", "onSelect"),
                "onExpose", MapBuilder.of("registrationName", "onExpose"),
                "onHoverStatusChanged", MapBuilder.of("registrationName", "onHoverStatusChanged"));
    }
}

/*
 * Registers the normal cell wrapper view with React Native: it gives the JS tag name, builds one
 * view per JS element and lists the direct events JS may listen to on that view.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.cellitems.normal;

import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import java.util.Map;

/**
 * The manager of a normal cell (JS tag MRNModuleNormalCellItemWrapper).
 */
public class MRNModuleNormalCellItemManager extends MRNModuleBaseViewGroupManager<MRNModuleNormalCellItemWrapperView> {

    public static final String NAME = "MRNModuleNormalCellItemWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleNormalCellItemWrapperView createViewInstance(ThemedReactContext context) {
        // ThemedReactContext is a subclass of ReactContext, so this upcast cannot fail, and the
        // view is handed the themed context itself.
        return new MRNModuleNormalCellItemWrapperView((ReactContext) context);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each entry maps a native event name to the JS prop that receives it. The same text is
        // used on both sides, so an onSelect event reaches a JS onSelect handler, and a prop
        // spelled differently in JS would get nothing.
        return MapBuilder.<String, Object>of(
                "onSelect", MapBuilder.of("registrationName", "onSelect"),
                "onExpose", MapBuilder.of("registrationName", "onExpose"),
                "onAppear", MapBuilder.of("registrationName", "onAppear"),
                "onDisappear", MapBuilder.of("registrationName", "onDisappear"),
                "onContextualActionEvent", MapBuilder.of("registrationName", "onContextualActionEvent"));
    }
}

/*
 * Registers the tab view item wrapper with React Native under NAME and creates one
 * MRNModuleTabViewItemWrapperView for each JS element. It exports one direct event,
 * onTabSelectedStatusChanged, that the JS element can listen to.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.viewitems.tab;

import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import java.util.Map;

/**
 * The manager of one tab of a tab cell or tab module (JS tag MRNModuleTabViewItemWrapper).
 */
public class MRNModuleTabViewItemManager extends MRNModuleBaseViewGroupManager<MRNModuleTabViewItemWrapperView> {

    public static final String NAME = "MRNModuleTabViewItemWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleTabViewItemWrapperView createViewInstance(ThemedReactContext context) {
        // ThemedReactContext is a ReactContext, so the cast always succeeds.
        return new MRNModuleTabViewItemWrapperView((ReactContext) context);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Maps the native event name to the JS prop of the same name, so a dispatched
        // onTabSelectedStatusChanged event reaches the element's onTabSelectedStatusChanged
        // handler.
        return MapBuilder.<String, Object>of(
                "onTabSelectedStatusChanged", MapBuilder.of("registrationName", "onTabSelectedStatusChanged"));
    }
}

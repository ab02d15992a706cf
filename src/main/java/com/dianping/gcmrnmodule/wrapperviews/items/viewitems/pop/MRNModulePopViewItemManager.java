/*
 * Registers the pop view item wrapper with React Native under NAME and creates one
 * MRNModulePopViewItemWrapperView for each JS element. It also exports two direct events,
 * onTapMask and onDismiss, that the JS element can listen to.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.viewitems.pop;

import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import java.util.Map;

/**
 * The manager of a module's pop view (shown over the page, dismissed by a tap on its mask) (JS tag MRNModulePopViewItemWrapper).
 */
public class MRNModulePopViewItemManager extends MRNModuleBaseViewGroupManager<MRNModulePopViewItemWrapperView> {

    public static final String NAME = "MRNModulePopViewItemWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModulePopViewItemWrapperView createViewInstance(ThemedReactContext context) {
        // ThemedReactContext is a ReactContext, so the cast always succeeds.
        return new MRNModulePopViewItemWrapperView((ReactContext) context);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each entry maps a native event name to its registrationName, the JS prop that receives
        // it. Here the two names match, so an onTapMask event goes to the onTapMask prop and an
        // onDismiss event goes to onDismiss.
        return MapBuilder.<String, Object>of(
                "onTapMask", MapBuilder.of("registrationName", "onTapMask"),
                "onDismiss", MapBuilder.of("registrationName", "onDismiss"));
    }
}

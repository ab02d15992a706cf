/*
 * Registers "MTRNCalloutView" and gives each callout a SizeReportingShadowNode. After layout, that
 * node queues the callout's size, which arrives here through updateExtraData. updateCalloutData
 * then stores the size on the RNCallout and triggers RNMarker.refreshCallout.
 */
package com.sankuai.meituan.mapsdk.overlay.markerref;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.meituan.android.paladin.b;

import java.util.Map;

public class RNCalloutManager extends ViewGroupManager {
    static {
        b.a("fd1a5765ce54d8eb89252c201dede00e");
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        return createCallout(reactContext);
    }

    @Override
    public void updateExtraData(View view, Object extraData) {
        updateCalloutData((RNCallout) view, extraData);
    }

    /**
     * This overload takes a ViewGroup and performs the same cast, so both entry points reach
     * updateCalloutData.
     */
    @Override
    public void updateExtraData(ViewGroup view, Object extraData) {
        updateCalloutData((RNCallout) view, extraData);
    }

    protected RNCallout createCallout(ThemedReactContext reactContext) {
        return new RNCallout(reactContext);
    }

    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new SizeReportingShadowNode();
    }

    public void updateCalloutData(RNCallout callout, Object extraData) {
        Map props = (Map) extraData;
        // The cast unboxes a Float, so the map must hold Float values under both keys, as
        // SizeReportingShadowNode puts them; a missing key would fail on unboxing.
        float iconWidth = (float) props.get("iconWidth");
        float iconHeight = (float) props.get("iconHeight");

        // The int cast truncates the size, for example 120.7 becomes 120.
        callout.iconWidth = (int) iconWidth;
        callout.iconHeight = (int) iconHeight;

        // The sizes are assigned before this call, so the marker sees the new values when it
        // refreshes.
        callout.notifyMarkerSizeChanged();

    }

    @Override
    public String getName() {
        return "MTRNCalloutView";
    }

}

/*
 * Registers "MTRNMarkerContentView" and uses SizeReportingShadowNode, so each layout's size
 * reaches updateExtraData. updateContentData stores that size on the RNMarkerContent and calls
 * RNMarker.updateIcon through notifyMarkerSizeChanged.
 */
package com.sankuai.meituan.mapsdk.overlay.markerref;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.meituan.android.paladin.b;

import java.util.HashMap;

public class RNMarkerContentManager extends ViewGroupManager {

    static {
        b.a("d616e99f25a59b40e6f3c60992032424");
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        return createContent(reactContext);
    }

    @Override
    public void updateExtraData(View view, Object extraData) {
        updateContentData((RNMarkerContent) view, extraData);
    }

    @Override
    public void updateExtraData(ViewGroup view, Object extraData) {
        updateContentData((RNMarkerContent) view, extraData);
    }

    protected RNMarkerContent createContent(ThemedReactContext reactContext) {
        return new RNMarkerContent(reactContext);
    }

    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new SizeReportingShadowNode();
    }


    public void updateContentData(RNMarkerContent content, Object extraData) {
        // The cast is to HashMap rather than Map. It works because SizeReportingShadowNode builds
        // its updates as a HashMap.
        HashMap props = (HashMap) extraData;
        // The values must be Float objects, which they are because the shadow node boxes the float
        // layout sizes.
        float iconWidth = (float) props.get("iconWidth");
        float iconHeight = (float) props.get("iconHeight");

        // Truncation drops the fraction, for example 48.5 becomes 48.
        content.iconWidth = (int) iconWidth;
        content.iconHeight = (int) iconHeight;

        content.notifyMarkerSizeChanged();

    }

    @Override
    public String getName() {
        return "MTRNMarkerContentView";
    }

}

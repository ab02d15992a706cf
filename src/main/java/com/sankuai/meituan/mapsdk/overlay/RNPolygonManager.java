/*
 * Exposes RNPolygon to React Native as MTRNPolygonView and forwards each JS prop to the matching
 * RNPolygon setter. createPolygon is the factory a subclass can override.
 */
package com.sankuai.meituan.mapsdk.overlay;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meituan.android.paladin.Paladin;

public class RNPolygonManager extends SimpleViewManager {

    static {
        Paladin.trace("96c2eadc5cdedeec7a8a23a093a7047a");
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        return createPolygon(reactContext);
    }

    protected RNPolygon createPolygon(ThemedReactContext reactContext) {
        return new RNPolygon(reactContext);
    }

    /**
     * The prop is an array of latitude/longitude maps, and it replaces all vertices at once.
     */
    @ReactProp(name = "coordinates")
    public void setCoordinates(RNPolygon polygon, ReadableArray coordinateArray) {
        polygon.setCoordinates(coordinateArray);
    }

    @ReactProp(name = "borderWidth")
    public void setBorderWidth(RNPolygon polygon, float width) {
        polygon.setBorderWidth(width);
    }

    /**
     * customType Color has React Native convert the JS color to an ARGB int before this setter
     * runs.
     */
    @ReactProp(name = "borderColor", customType = "Color")
    public void setBorderColor(RNPolygon polygon, int color) {
        polygon.setBorderColor(color);
    }

    @ReactProp(name = "fillColor", customType = "Color")
    public void setFillColor(RNPolygon polygon, int color) {
        polygon.setFillColor(color);
    }

    @Override
    public String getName() {
        return "MTRNPolygonView";
    }
}

/*
 * Exposes RNCircle to React Native as MTRNCircleView and forwards each JS prop to the matching
 * RNCircle setter. Views come from createCircle, which a subclass can override to return its own
 * RNCircle.
 */
package com.sankuai.meituan.mapsdk.overlay;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meituan.android.paladin.Paladin;

public class RNCircleManager extends SimpleViewManager {

    static {
        Paladin.trace("4bdeecaa44bb98952fa7d1b47b14e1b0");
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        return createCircle(reactContext);
    }

    protected RNCircle createCircle(ThemedReactContext reactContext) {
        return new RNCircle(reactContext);
    }

    /**
     * Expects a map with latitude and longitude entries, which RNCircle turns into a LatLng.
     */
    @ReactProp(name = "centerCoordinate")
    public void setCenter(RNCircle circle, ReadableMap centerPoint) {
        circle.setCenterCoordinate(centerPoint);
    }

    /**
     * The radius arrives as a float and RNCircle stores it as a double.
     */
    @ReactProp(name = "radius")
    public void setRadius(RNCircle circle, float radius) {
        circle.setRadius(radius);
    }

    @ReactProp(name = "borderWidth")
    public void setBorderWidth(RNCircle circle, float width) {
        circle.setBorderWidth(width);
    }

    /**
     * customType Color makes React Native convert the JS color value to an ARGB int before this
     * setter runs.
     */
    @ReactProp(name = "borderColor", customType = "Color")
    public void setBorderColor(RNCircle circle, int color) {
        circle.setBorderColor(color);
    }

    @ReactProp(name = "fillColor", customType = "Color")
    public void setFillColor(RNCircle circle, int color) {
        circle.setFillColor(color);
    }

    @Override
    public String getName() {
        return "MTRNCircleView";
    }
}

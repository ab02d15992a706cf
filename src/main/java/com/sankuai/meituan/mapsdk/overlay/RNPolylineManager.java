/*
 * Exposes a native polyline view to React Native under the component name "MTRNPolylineView".
 * React Native builds each view through createViewInstance, which delegates to createPolyline, so
 * overriding createPolyline changes the view class without touching the registration. Each
 * @ReactProp method passes one JavaScript prop straight to the matching RNPolyline setter.
 */
package com.sankuai.meituan.mapsdk.overlay;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meituan.android.paladin.b;

public class RNPolylineManager extends SimpleViewManager {

    static {
        b.a("8796c597b04d2dc5f634c2516f208bb3");
    }

    @Override
    public String getName() {
        // This string must match the name that JavaScript uses to look up the native component.
        return "MTRNPolylineView";
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        return createPolyline(reactContext);
    }

    protected RNPolyline createPolyline(ThemedReactContext reactContext) {
        return new RNPolyline(reactContext);
    }


    @ReactProp(name = "coordinates")
    public void setCoordinates(RNPolyline polyline, ReadableArray coordinates) {
        polyline.setCoordinates(coordinates);
    }

    /**
     * customType "Color" makes React Native convert the JavaScript color value into an int before
     * this setter runs.
     */
    @ReactProp(name = "color", customType = "Color")
    public void setColor(RNPolyline polyline, int color) {
        polyline.setColor(color);
    }

    @ReactProp(name = "borderWidth")
    public void setBorderWidth(RNPolyline polyline, float width) {
        polyline.setBorderWidth(width);
    }

    @ReactProp(name = "borderColor", customType = "Color")
    public void setBorderColor(RNPolyline polyline, int borderColor) {
        polyline.setBorderColor(borderColor);
    }

    /**
     * There is no customType here, so the array arrives unconverted and RNPolyline reads its
     * entries itself.
     */
    @ReactProp(name = "segmentColor")
    public void setSegmentColor(RNPolyline polyline, ReadableArray segmentColors) {
        polyline.setSegmentColor(segmentColors);
    }

    @ReactProp(name = "isDashed")
    public void setDashed(RNPolyline polyline, boolean dashed) {
        polyline.setDashed(dashed);
    }

    /**
     * This is set separately from isDashed, and RNPolyline decides how the two combine.
     */
    @ReactProp(name = "lineDashPattern")
    public void setLineDashPattern(RNPolyline polyline, ReadableArray lineDashPattern) {
        polyline.setLineDashPattern(lineDashPattern);
    }
}

/*
 * Maps the props of the JS "MRNMapPolygon" element to MRNMapPolygonView. Once it is nested in a
 * map view, the map delegate adds the polygon to the map and removes it when it leaves.
 */
package com.meituan.android.mrn.component.map.viewmanager;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meituan.android.mrn.component.map.view.childview.MRNMapPolygonView;

/**
 * A polygon on the RN map.
 */
public class MRNMapPolygonManager extends ViewGroupManager<MRNMapPolygonView> {
    @Override
    public String getName() {
        return "MRNMapPolygon";
    }

    @Override
    protected MRNMapPolygonView createViewInstance(ThemedReactContext reactContext) {
        return new MRNMapPolygonView(reactContext);
    }

    /**
     * The coordinate array goes to the view unconverted.
     */
    @ReactProp(name = "coordinates")
    public void setCoordinates(MRNMapPolygonView view, ReadableArray coordinates) {
        view.setCoordinates(coordinates);
    }

    @ReactProp(name = "strokeWidth")
    public void setStrokeWidth(MRNMapPolygonView view, float width) {
        view.setStrokeWidth(width);
    }

    /**
     * Stroke and fill colors stay strings here.
     */
    @ReactProp(name = "strokeColor")
    public void setStrokeColor(MRNMapPolygonView view, String color) {
        view.setStrokeColor(color);
    }

    @ReactProp(name = "fillColor")
    public void setFillColor(MRNMapPolygonView view, String color) {
        view.setFillColor(color);
    }

    /**
     * The float zIndex from React is truncated to an int, so 3.7 becomes 3.
     */
    @Override
    @ReactProp(name = "zIndex")
    public void setZIndex(MRNMapPolygonView view, float zIndex) {
        view.setZIndex((int) zIndex);
    }

    /**
     * An unset visible prop falls back to true, which shows the polygon.
     */
    @ReactProp(name = "visible", defaultBoolean = true)
    public void setVisible(MRNMapPolygonView view, boolean visible) {
        view.setVisible(visible);
    }
}

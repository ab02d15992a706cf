/*
 * Maps each prop of the JS "MRNMapCircle" element to a setter on MRNMapCircleView, passing values
 * on unchanged except zIndex. Once the circle is nested in a map view, that view's delegate adds
 * it to the map and removes it again when it leaves.
 */
package com.meituan.android.mrn.component.map.viewmanager;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meituan.android.mrn.component.map.view.childview.MRNMapCircleView;

/**
 * A circle on the RN map.
 */
public class MRNMapCircleManager extends ViewGroupManager<MRNMapCircleView> {
    @Override
    public String getName() {
        return "MRNMapCircle";
    }

    @Override
    protected MRNMapCircleView createViewInstance(ThemedReactContext reactContext) {
        return new MRNMapCircleView(reactContext);
    }

    @ReactProp(name = "center")
    public void setCenter(MRNMapCircleView view, ReadableMap center) {
        view.setCenter(center);
    }

    @ReactProp(name = "radius")
    public void setRadius(MRNMapCircleView view, double radius) {
        view.setRadius(radius);
    }

    @ReactProp(name = "strokeWidth")
    public void setStrokeWidth(MRNMapCircleView view, float width) {
        view.setStrokeWidth(width);
    }

    /**
     * The color string is passed on to the view unparsed.
     */
    @ReactProp(name = "strokeColor")
    public void setStrokeColor(MRNMapCircleView view, String color) {
        view.setStrokeColor(color);
    }

    @ReactProp(name = "fillColor")
    public void setFillColor(MRNMapCircleView view, String color) {
        view.setFillColor(color);
    }

    /**
     * React sends numbers as float, but the circle takes an int zIndex. The cast truncates toward
     * zero, so 2.9 becomes 2 and -1.5 becomes -1.
     */
    @Override
    @ReactProp(name = "zIndex")
    public void setZIndex(MRNMapCircleView view, float zIndex) {
        view.setZIndex((int) zIndex);
    }

    /**
     * When JS leaves out or clears visible, React calls this with the default true, so the circle
     * shows again.
     */
    @ReactProp(name = "visible", defaultBoolean = true)
    public void setVisible(MRNMapCircleView view, boolean visible) {
        view.setVisible(visible);
    }
}

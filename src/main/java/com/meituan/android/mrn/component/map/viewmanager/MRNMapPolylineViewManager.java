/*
 * Exposes map polylines to React Native as the MRNMapPolyline component. React creates one
 * MRNPolylineView per element through createViewInstance and then calls the @ReactProp setters
 * whenever a JS prop changes. Each setter only forwards its value to the matching view method, so
 * any conversion, validation or drawing happens in the view.
 */
package com.meituan.android.mrn.component.map.viewmanager;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meituan.android.mrn.component.map.view.childview.MRNPolylineView;
import com.meituan.android.paladin.PaladinResources;

public class MRNMapPolylineViewManager extends ViewGroupManager<MRNPolylineView> {
    static {
        PaladinResources.register("1d6bdb825b624f1787966630915b2ed3");
    }

    @Override
    protected MRNPolylineView createViewInstance(ThemedReactContext reactContext) {
        return new MRNPolylineView(reactContext);
    }

    @ReactProp(name = "color")
    public void setColor(MRNPolylineView mrnPolylineView, String color) {
        mrnPolylineView.setColor(color);
    }

    /**
     * When a primitive prop is removed in JS, React Native calls its setter with the annotation
     * default: 0 for int and float, false for boolean, since none is set here.
     */
    @ReactProp(name = "lineType")
    public void setLineType(MRNPolylineView mrnPolylineView, int type) {
        mrnPolylineView.setLineType(type);
    }

    @ReactProp(name = "width")
    public void setWidth(MRNPolylineView mrnPolylineView, float width) {
        mrnPolylineView.setWidth(width);
    }

    /**
     * Overrides the base manager's own zIndex setter so the value goes to the polyline view.
     */
    @Override
    @ReactProp(name = "zIndex")
    public void setZIndex(MRNPolylineView mrnPolylineView, float zIndex) {
        mrnPolylineView.setZIndex(zIndex);
    }

    @ReactProp(name = "visible")
    public void setVisible(MRNPolylineView mrnPolylineView, boolean visible) {
        mrnPolylineView.setVisible(visible);
    }

    @ReactProp(name = "alpha")
    public void setAlpha(MRNPolylineView mrnPolylineView, float alpha) {
        mrnPolylineView.setAlpha(alpha);
    }

    /**
     * The JS prop is named texture but reaches the view's setTextureName, carrying the whole map.
     */
    @ReactProp(name = "texture")
    public void setTextureName(MRNPolylineView mrnPolylineView, ReadableMap texture) {
        mrnPolylineView.setTextureName(texture);
    }

    @ReactProp(name = "textureSpacing")
    public void setTextureSpacing(MRNPolylineView mrnPolylineView, int textureSpacing) {
        mrnPolylineView.setTextureSpacing(textureSpacing);
    }

    @ReactProp(name = "clickable")
    public void setClickable(MRNPolylineView mrnPolylineView, boolean clickable) {
        mrnPolylineView.setClickable(clickable);
    }

    /**
     * The array is forwarded without conversion; its element format is up to MRNPolylineView.
     */
    @ReactProp(name = "lineCondition")
    public void setLineCondition(MRNPolylineView mrnPolylineView, ReadableArray lineCondition) {
        mrnPolylineView.setLineCondition(lineCondition);
    }

    /**
     * Bound to the points prop by its annotation. React resolves props by annotation name, so
     * sharing the name setClickable with the boolean setter above is only a Java overload.
     */
    @ReactProp(name = "points")
    public void setClickable(MRNPolylineView mrnPolylineView, ReadableArray points) {
        mrnPolylineView.setPoints(points);
    }

    @Override
    public String getName() {
        return "MRNMapPolyline";
    }
}

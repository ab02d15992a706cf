/*
 * Keeps a circle overlay's center, radius, stroke and fill as a React view, caching each prop in a
 * field until addToMap builds the map Circle from them. Once the Circle exists, each setter both
 * stores the value and pushes it to the live Circle. This lets props set before and after
 * attachment both reach the map.
 */
package com.sankuai.meituan.mapsdk.overlay;

import android.content.Context;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.views.view.ReactViewGroup;
import com.meituan.android.paladin.Paladin;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.Circle;
import com.sankuai.meituan.mapsdk.maps.model.CircleOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

public class RNCircle extends ReactViewGroup implements MapOverlay {

    /**
     * Stays null until setCenterCoordinate runs, and while it is null addToMap adds nothing.
     */
    private LatLng center = null;
    private double radius = 1000;
    private float borderWidth = 10;
    private int borderColor = 0xFFFF33FF;
    private int fillColor = 0xFF1791FC;

    private Circle circle;

    static {
        Paladin.trace("39bdebfc33be0808d9fadc58ccb17c75");
    }

    public RNCircle(Context context) {
        super(context);
    }

    public void setCenterCoordinate(ReadableMap centerPoint) {
        center = new LatLng(centerPoint.getDouble("latitude"), centerPoint.getDouble("longitude"));
        if (circle != null) {
            circle.setCenter(center);
        }
    }

    /**
     * The float from JS widens into the double field, so a radius of 250 is stored as 250.0 and
     * passed on unchanged.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        if (circle != null) {
            circle.setRadius(this.radius);
        }
    }

    public void setBorderWidth(float width) {
        this.borderWidth = width;
        if (circle != null) {
            circle.setStrokeWidth(this.borderWidth);
        }
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        if (circle != null) {
            circle.setStrokeColor(this.borderColor);
        }
    }

    public void setFillColor(int color) {
        this.fillColor = color;
        if (circle != null) {
            circle.setFillColor(this.fillColor);
        }
    }

    @Override
    public void addToMap(MTMap map) {
        // With no center, no Circle is created. Later setters then only update the cached fields
        // until addToMap runs again after a center is set.
        if (center == null) {
            return;
        }

        // Every cached value goes into the options at once. With only a center set, the defaults
        // give a 1000 radius and a stroke width of 10.
        circle = map.addCircle(new CircleOptions()
                .center(center)
                .radius(radius)
                .strokeWidth(borderWidth)
                .strokeColor(borderColor)
                .fillColor(fillColor));
    }

    @Override
    public void removeFromMap() {
        if (circle != null) {
            circle.remove();
        }
    }

    public LatLng getCenterCoordinate() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}

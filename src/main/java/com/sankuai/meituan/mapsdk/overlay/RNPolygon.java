/*
 * Keeps a polygon overlay's vertices, stroke and fill as a React view. Values are cached until
 * addToMap builds the map Polygon, and after that each setter also updates the live Polygon.
 * Unlike RNCircle, addToMap always adds the polygon, using the empty list if no coordinates were
 * set.
 */
package com.sankuai.meituan.mapsdk.overlay;

import android.content.Context;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.views.view.ReactViewGroup;
import com.meituan.android.paladin.Paladin;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Polygon;
import com.sankuai.meituan.mapsdk.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class RNPolygon extends ReactViewGroup implements MapOverlay {

    private Polygon polygon;

    /**
     * Empty until setCoordinates runs. Each call replaces the whole list instead of appending to
     * it.
     */
    private List<LatLng> coordinates = new ArrayList<>(0);
    private float borderWidth = 10;
    private int borderColor = 0xFFFF33FF;
    private int fillColor = 0xFF1791FC;

    static {
        Paladin.trace("91d391f293c8da21ad7e19d64235bb79");
    }

    public RNPolygon(Context context) {
        super(context);
    }

    public void setCoordinates(ReadableArray coordinateArray) {
        // A fresh list is built on each call, so a list returned earlier by getCoordinates keeps
        // the old vertices. Each element must be a map with latitude and longitude.
        coordinates = new ArrayList<>(coordinateArray.size());
        for (int i = 0; i < coordinateArray.size(); i++) {
            ReadableMap coordinate = coordinateArray.getMap(i);
            // add at index i is the same as appending here, because i always equals the list's
            // current size.
            coordinates.add(i, new LatLng(coordinate.getDouble("latitude"), coordinate.getDouble("longitude")));
        }

        if (polygon != null) {
            polygon.setPoints(coordinates);
        }
    }

    public void setBorderWidth(float width) {
        this.borderWidth = width;
        if (polygon != null) {
            polygon.setStrokeWidth(this.borderWidth);
        }
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        if (polygon != null) {
            polygon.setStrokeColor(this.borderColor);
        }
    }

    public void setFillColor(int color) {
        this.fillColor = color;
        if (polygon != null) {
            polygon.setFillColor(this.fillColor);
        }
    }

    @Override
    public void addToMap(MTMap map) {
        polygon = map.addPolygon(new PolygonOptions()
                .points(coordinates)
                .strokeWidth(borderWidth)
                .strokeColor(borderColor)
                .fillColor(fillColor)
        );
    }

    @Override
    public void removeFromMap() {
        if (polygon != null) {
            polygon.remove();
        }
    }

    /**
     * Returns the field itself, not a copy.
     */
    public List<LatLng> getCoordinates() {
        return coordinates;
    }
}

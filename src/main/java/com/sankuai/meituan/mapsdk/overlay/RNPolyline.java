/*
 * Keeps a polyline overlay's points, width, color, dash flag, border and per-segment colors as a
 * React view, and builds the map Polyline from them in addToMap. Coordinates, width, color and
 * dashed also update an existing Polyline when set later. Border values and segment colors are
 * read only in addToMap, so a later change reaches the map only when the overlay is added again.
 */
package com.sankuai.meituan.mapsdk.overlay;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.views.view.ReactViewGroup;
import com.meituan.android.paladin.Paladin;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;
import com.sankuai.meituan.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RNPolyline extends ReactViewGroup implements MapOverlay {
    /**
     * Empty until setCoordinates runs, and each call replaces the whole list.
     */
    private List<LatLng> coordinates = new ArrayList<>(0);
    private float width = 10f;
    private int color = Color.GREEN;

    private float borderWidth = 0f;
    private int borderColor = Color.RED;
    private List<Integer> segmentStyleColors = null;
    /**
     * Per-segment colors as ARGB ints in segment order. An empty list means the single color or
     * borderColor applies to the whole line.
     */
    private List<Integer> segmentBorderColors = new ArrayList<>();

    private List<Integer> segmentColors = new ArrayList<>();

    private boolean dashed = false;

    private List<Float> dashPattern = null;

    private Polyline polyline;

    static {
        Paladin.trace("8b67ef50adc9b9a1b9260b96988358a8");
    }

    public RNPolyline(Context context) {
        super(context);
    }

    public void setCoordinates(ReadableArray coordinateArray) {
        // A fresh list is built on each call, so a list returned earlier by getCoordinates keeps
        // the old points. Each element needs latitude and longitude.
        coordinates = new ArrayList<>(coordinateArray.size());
        for (int i = 0; i < coordinateArray.size(); i++) {
            ReadableMap coordinate = coordinateArray.getMap(i);
            coordinates.add(i, new LatLng(coordinate.getDouble("latitude"), coordinate.getDouble("longitude")));
        }

        if (polyline != null) {
            polyline.setPoints(coordinates);
        }
    }

    public void setWidth(float width) {
        this.width = width;
        if (polyline != null) {
            polyline.setWidth(width);
        }
    }

    public void setColor(int color) {
        this.color = color;
        if (polyline != null) {
            polyline.setColor(this.color);
        }
    }

    public void setBorderWidth(float width) {
        this.borderWidth = width;
        if (polyline != null) {
        }
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        if (polyline != null) {
        }
    }

    public void setLineDashPattern(ReadableArray lineDashPattern) {
    }

    /**
     * Both lists are cleared first, then filled in order from only the entries that have each key,
     * so a missing color shifts later colors one place earlier. For example,
     * [{color:A},{borderColor:B},{color:C}] gives colors [A, C] and border colors [B].
     */
    public void setSegmentColor(ReadableArray segmentColor) {
        try {
            segmentColors.clear();
            segmentBorderColors.clear();
            for (int i = 0; i < segmentColor.size(); i++) {
                ReadableMap obj = segmentColor.getMap(i);
                if (obj.hasKey("color")) {
                    segmentColors.add(obj.getInt("color"));
                }
                if (obj.hasKey("borderColor")) {
                    segmentBorderColors.add(obj.getInt("borderColor"));
                }
            }
        } catch (Exception e) {
            // If an entry is malformed, the lists keep whatever was read before it and the error
            // is logged instead of rethrown.
            Log.e("RNPolyline", "颜色设置错误: color=" + segmentColors+ "; borderColor=" + borderColor);
        }
    }

    public void setSegmentStyle(ReadableArray segmentStyle) {

    }

    public void setTextureImage(String textureImage) {

    }

    /**
     * Unlike the border setters, this one pushes the flag to a live Polyline right away.
     */
    public void setDashed(boolean dashed) {
        this.dashed = dashed;
        if (polyline != null) {
            polyline.setDottedLine(this.dashed);
        }
    }

    public void setTextureSpacing(int textureSpacing) {
    }

    @Override
    public void addToMap(MTMap map) {
        if (dashPattern == null) {
            dashPattern = Arrays.asList(width, width);
        }
        // Every cached value goes into the options together. With only coordinates set, the
        // defaults give a green line of width 10 with border width 0.
        PolylineOptions mapPolyline = new PolylineOptions()
                .addAll(coordinates)
                .width(width)
                .color(color)
                .dottedLine(dashed)
                .borderWidth(borderWidth)
                .borderColor(borderColor);
        // Segment colors are passed only when at least one was given, so otherwise the single
        // color applies.
        if (segmentColors.size() != 0) {
            mapPolyline.colorValues(segmentColors);
        }
        if (segmentBorderColors != null && segmentBorderColors.size() != 0) {
            mapPolyline.borderColorValues(segmentBorderColors);
        }
        // The returned Polyline is kept so that later setters and removeFromMap can act on it.
        polyline = map.addPolyline(mapPolyline);
    }

    @Override
    public void removeFromMap() {
        if (polyline != null) {
            polyline.remove();
        }
    }

    public List<LatLng> getCoordinates() {
        return coordinates;
    }

}

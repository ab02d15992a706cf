/*
 * Holds the RN polygon's points and style in fields, which checkAddToMap reads when it builds the
 * map polygon. setCoordinates and addToMap are the only paths that can build it. removeFromMap
 * clears the polygon but keeps the fields, so a later addToMap rebuilds it with the latest values.
 */
package com.meituan.android.mrn.component.map.view.childview;

import android.content.Context;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.views.view.ReactViewGroup;
import com.meituan.android.mrn.component.map.utils.ConvertUtil;
import com.meituan.android.mrn.component.map.utils.MRNLog;
import com.meituan.qcs.android.map.interfaces.MapObject;
import com.meituan.qcs.android.map.interfaces.Polygon2;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.PolygonOptions2;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygon the RN side puts on the map: made once the map and at least three points are there;
 * its look is set when it is made, its points and stroke also later.
 */
public class MRNMapPolygonView extends ReactViewGroup implements MRNMapChildView {
    private final List<LatLng> points = new ArrayList<>();
    /**
     * Defaults used when RN never sets them: a stroke 1 wide in opaque black, and a fill of 0,
     * which is fully transparent.
     */
    private float strokeWidth = 1;
    private int strokeColor = 0xff000000;
    private int fillColor;
    private int zIndex;
    private boolean visible = true;
    private QcsMap map;
    private Polygon2 polygon;

    public MRNMapPolygonView(Context context) {
        super(context);
    }

    public void setCoordinates(ReadableArray coordinates) {
        points.clear();
        // Invalid entries are reported and skipped, not stored. Four coordinates with one bad
        // entry give three points, still enough to build a polygon; two valid ones build nothing.
        // A null array empties the list.
        for (int i = 0; coordinates != null && i < coordinates.size(); i++) {
            LatLng point = ConvertUtil.map2LatLng(coordinates.getMap(i));
            if (point == null || !point.isValid()) {
                MRNLog.throwException(new IllegalArgumentException("MRNPolygon coordinate is invalid"), "param");
                continue;
            }
            points.add(point);
        }
        // A live polygon gets the new list even when fewer than three points remain, since the
        // three-point check applies only when building. It gets a separate copy, so clearing the
        // field on the next call cannot change what it was given.
        if (polygon != null) {
            polygon.setPolygonPoints(new ArrayList<>(points));
        }
        checkAddToMap();
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        if (polygon != null) {
            polygon.setStrokeWidth(width);
        }
    }

    public void setStrokeColor(String color) {
        Integer c = MRNMapCircleView.parse(color);
        if (c != null) {
            strokeColor = c;
            if (polygon != null) {
                polygon.setStrokeColor(c);
            }
        }
    }

    public void setFillColor(String color) {
        Integer c = MRNMapCircleView.parse(color);
        if (c != null) {
            fillColor = c;
        }
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (polygon != null) {
            polygon.setVisible(visible);
        }
    }

    private void checkAddToMap() {
        // Builds at most one polygon while attached, from the current field values.
        if (map != null && polygon == null && points.size() >= 3) {
            polygon = map.addPolygon(new PolygonOptions2().addPoints(points).setStrokeWidth(strokeWidth)
                    .setStrokeColor(strokeColor).setFillColor(fillColor).setZIndex(zIndex).setVisible(visible));
        }
    }

    @Override
    public MapObject getFeature() {
        return polygon;
    }

    @Override
    public void addToMap(QcsMap map) {
        this.map = map;
        checkAddToMap();
    }

    @Override
    public void removeFromMap(QcsMap map) {
        if (polygon != null) {
            polygon.clear();
            polygon = null;
        }
        this.map = null;
    }
}

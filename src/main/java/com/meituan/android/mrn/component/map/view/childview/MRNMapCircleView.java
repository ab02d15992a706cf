/*
 * Mirrors RN circle props onto circle options and, once a circle exists, onto the circle too. Each
 * setter updates the options first, so they hold the latest values whenever addCircle uses them.
 * Only a centre is required, so only setCenter and addToMap try to make the circle.
 */
package com.meituan.android.mrn.component.map.view.childview;

import android.content.Context;
import android.graphics.Color;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.views.view.ReactViewGroup;
import com.meituan.android.mrn.component.map.utils.ConvertUtil;
import com.meituan.android.mrn.component.map.utils.MRNLog;
import com.meituan.qcs.android.map.interfaces.Circle2;
import com.meituan.qcs.android.map.interfaces.MapObject;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.model.CircleOptions2;
import com.meituan.qcs.android.map.model.LatLng;

/**
 * A circle the RN side puts on the map: its options are kept, and a circle is made once the map
 * and a centre are there; later changes go to it in place.
 */
public class MRNMapCircleView extends ReactViewGroup implements MRNMapChildView {
    private final CircleOptions2 options = new CircleOptions2();
    private QcsMap map;
    private Circle2 circle;

    public MRNMapCircleView(Context context) {
        super(context);
    }

    public void setCenter(ReadableMap coordinate) {
        LatLng center = ConvertUtil.map2LatLng(coordinate);
        // An invalid centre is reported and the old one kept. In throwing debug mode the report
        // throws, so the return is reached only when the error is merely logged.
        if (center == null || !center.isValid()) {
            MRNLog.throwException(new IllegalArgumentException("MRNCircle center coordinate is invalid"), "param");
            return;
        }
        options.setCenter(center);
        if (circle != null) {
            circle.setCenter(center);
        }
        checkAddToMap();
    }

    public void setRadius(double radius) {
        options.setRadius(radius);
        if (circle != null) {
            circle.setRadius(radius);
        }
    }

    public void setStrokeWidth(float width) {
        options.setStrokeWidth(width);
        if (circle != null) {
            circle.setStrokeWidth(width);
        }
    }

    public void setStrokeColor(String color) {
        Integer c = parse(color);
        if (c != null) {
            options.setStrokeColor(c);
            if (circle != null) {
                circle.setStrokeColor(c);
            }
        }
    }

    public void setFillColor(String color) {
        Integer c = parse(color);
        if (c != null) {
            options.setFillColor(c);
            if (circle != null) {
                circle.setFillColor(c);
            }
        }
    }

    public void setZIndex(int zIndex) {
        options.setZIndex(zIndex);
        if (circle != null) {
            circle.setZIndex(zIndex);
        }
    }

    public void setVisible(boolean visible) {
        options.setVisible(visible);
        if (circle != null) {
            circle.setVisible(visible);
        }
    }

    /**
     * Parses colour strings such as "#ff0000" or "red" into ARGB ints (0xffff0000). Any failure,
     * including a null string, is reported and gives null, so callers leave the colour unchanged.
     * The polygon view uses this too.
     */
    static Integer parse(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            MRNLog.throwException(e, "param");
            return null;
        }
    }

    private void checkAddToMap() {
        // Makes at most one circle while attached: calling addToMap again or setting a new centre
        // leaves an existing circle in place.
        if (map != null && circle == null && options.getCenter() != null) {
            circle = map.addCircle(options);
        }
    }

    @Override
    public MapObject getFeature() {
        return circle;
    }

    @Override
    public void addToMap(QcsMap map) {
        this.map = map;
        checkAddToMap();
    }

    @Override
    public void removeFromMap(QcsMap map) {
        // The options are kept, so a later addToMap re-creates the circle with every value set in
        // the meantime.
        if (circle != null) {
            circle.clear();
            circle = null;
        }
        this.map = null;
    }
}

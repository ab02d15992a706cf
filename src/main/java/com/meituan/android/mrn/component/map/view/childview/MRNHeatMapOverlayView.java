/*
 * Builds heat-overlay options from the RN config and keeps them together with the map the view was
 * added to and the overlay made there. setConfig rebuilds the options and swaps the old overlay
 * for a new one. addToMap and removeFromMap make and clear the overlay, so a config set before a
 * map arrives is drawn once addToMap runs.
 */
package com.meituan.android.mrn.component.map.view.childview;

import android.content.Context;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.views.view.ReactViewGroup;
import com.meituan.android.mrn.component.map.utils.ConvertUtil;
import com.meituan.qcs.android.map.interfaces.MapObject;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.interfaces.Route;
import com.meituan.qcs.android.map.model.CircleData;
import com.meituan.qcs.android.map.model.GradientLineOptions;
import com.meituan.qcs.android.map.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A heat overlay the RN side puts on the map. Its config: "points" (each {latitude, longitude,
 * intensity}; intensity 100 when left out), "radius" (pixels) and "opacity". A new config
 * replaces the overlay on the map.
 */
public class MRNHeatMapOverlayView extends ReactViewGroup implements MRNMapChildView {
    private GradientLineOptions options;
    private QcsMap map;
    private Route overlay;

    public MRNHeatMapOverlayView(Context context) {
        super(context);
    }

    public void setConfig(ReadableMap config) {
        List<CircleData> points = new ArrayList<>();
        ReadableArray array = config != null && config.hasKey("points") ? config.getArray("points") : null;
        // Points with missing or invalid coordinates are dropped without a report. A missing array
        // leaves the list empty, and so does a null config, which also sets no radius or opacity.
        for (int i = 0; array != null && i < array.size(); i++) {
            ReadableMap point = array.getMap(i);
            LatLng latLng = ConvertUtil.map2LatLng(point);
            if (latLng != null && latLng.isValid()) {
                double intensity = ConvertUtil.valueNotNull(point, "intensity") ? point.getDouble("intensity") : 100.0;
                points.add(new CircleData(latLng, intensity));
            }
        }
        GradientLineOptions newOptions = new GradientLineOptions().setSegments(points);
        if (ConvertUtil.valueNotNull(config, "radius")) {
            newOptions.setWidth(config.getInt("radius"));
        }
        if (ConvertUtil.valueNotNull(config, "opacity")) {
            newOptions.setOpacity((float) config.getDouble("opacity"));
        }
        options = newOptions;
        // The map must be read before removeFromMap, which sets the field to null. addToMap then
        // restores it and adds a route from the new options, or does nothing when no map was
        // attached yet.
        QcsMap current = map;
        removeFromMap(current);
        addToMap(current);
    }

    @Override
    public MapObject getFeature() {
        return overlay;
    }

    @Override
    public void addToMap(QcsMap map) {
        this.map = map;
        // The overlay == null check keeps a repeated call from adding a second route.
        if (map != null && overlay == null && options != null) {
            overlay = map.addRoute(options);
        }
    }

    @Override
    public void removeFromMap(QcsMap map) {
        if (overlay != null) {
            overlay.clear();
            overlay = null;
        }
        this.map = null;
    }
}

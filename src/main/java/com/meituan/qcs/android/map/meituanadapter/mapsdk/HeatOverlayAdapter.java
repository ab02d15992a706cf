/*
 * Presents an SDK heat overlay as a Route. Keeps the gradient-line options it was built from and
 * answers getPoints and getWidth from those options, not from the overlay. removeFromMap takes the
 * overlay off the map and out of the overlay manager; clear does the same and then logs it.
 * Equality and hashing go to the wrapped overlay.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import com.meituan.android.paladin.Paladin;
import com.meituan.qcs.android.map.business.MapLogger;
import com.meituan.qcs.android.map.interfaces.Route;
import com.meituan.qcs.android.map.model.CircleData;
import com.meituan.qcs.android.map.model.GradientLineOptions;
import com.meituan.qcs.android.map.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.HeatOverlay;

import java.util.ArrayList;
import java.util.List;

class HeatOverlayAdapter implements Route {
    static {
        Paladin.register("4daa3aeaed78bf181130b811c2bf06fd");
    }

    private MeituanQcsMap map;
    /**
     * Package-private, so other classes in this package can reach the overlay directly.
     */
    HeatOverlay heatOverlay;
    private GradientLineOptions options;

    HeatOverlayAdapter(MeituanQcsMap map, HeatOverlay heatOverlay,GradientLineOptions options) {
        this.map = map;
        this.heatOverlay = heatOverlay;
        this.options = options;
    }
    /**
     * Removal without logging; clear adds the log entry.
     */
    public void removeFromMap() {
        heatOverlay.remove();
        if(map.getOverlayManager() != null) {
            map.getOverlayManager().removeOverlay(this);
        }
    }

    @Override
    public void clear() {
        removeFromMap();
        MapLogger.logRemoveHeatTile(MeituanQcsMap.mapTypeToNative(map.getMapType()),this,map.getPlatform());
    }

    @Override
    public <T> T get() {
        return (T)heatOverlay;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HeatOverlayAdapter heatOverlayAdapter = (HeatOverlayAdapter) o;

        return heatOverlay.equals(heatOverlayAdapter.heatOverlay);
    }

    @Override
    public int hashCode() {
        return heatOverlay.hashCode();
    }

    @Override
    public List<LatLng> getPoints() {
        // With no options there are no points to report, so null is returned.
        if(options == null)
        {
            return null;
        }

        if(options.getSegments() == null)
        {
            // Without segments, the options' own point list is returned as is.
            return options.getLatLngs();
        }

        List<LatLng> latLngList = new ArrayList<>();
        // With segments, the result holds each segment's center in segment order, e.g. three
        // segments give three points.
        for(CircleData circleData : options.getSegments())
        {
            latLngList.add(circleData.center);
        }

        return latLngList;
    }

    @Override
    public int getWidth() {
        // 0 when no options were supplied.
        return options == null ? 0 : options.getWidth();
    }
}

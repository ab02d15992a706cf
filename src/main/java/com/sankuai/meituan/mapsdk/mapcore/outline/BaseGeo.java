/*
 * Turns nested coordinate lists into polygon rings of LatLng for subclasses that only pass their
 * raw data to the constructor; each innermost list holds longitude first, then latitude.
 */
package com.sankuai.meituan.mapsdk.mapcore.outline;

import com.sankuai.meituan.mapsdk.mapcore.utils.MapLog;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.ArrayList;

public abstract class BaseGeo {
    private ArrayList<ArrayList<ArrayList<Double>>> rawRings;

    BaseGeo(ArrayList<ArrayList<ArrayList<Double>>> rawRings) {
        this.rawRings = rawRings;
    }

    /**
     * Builds one ring per raw ring, and a null rawRings gives an empty list. A null or one-element
     * point logs an error and ends that ring early, but the points read so far are still added as
     * a ring.
     */
    public ArrayList<ArrayList<LatLng>> getPoligons() {
        ArrayList<ArrayList<LatLng>> polygons = new ArrayList<>();

        if (rawRings == null) return polygons;

        for (ArrayList<ArrayList<Double>> rawRing : rawRings) {
            ArrayList<LatLng> ring = new ArrayList<>();
            for (ArrayList<Double> latlng : rawRing) {

                if(latlng == null || latlng.size() < 2) {
                    MapLog.logError("Geometry getPolygons() error: latlng == null || latlng.size() < 2");
                    break;
                }

                Double lng =  latlng.get(0);
                Double lat = latlng.get(1);
                // The order is swapped here, so [116.4, 39.9] becomes LatLng(39.9, 116.4); any
                // elements past index 1 are ignored.
                LatLng latLng = new LatLng(lat, lng);
                ring.add(latLng);
            }
            polygons.add(ring);
        }

        return polygons;
    }
}

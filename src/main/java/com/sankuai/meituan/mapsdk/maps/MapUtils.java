package com.sankuai.meituan.mapsdk.maps;

import android.location.Location;
import android.text.TextUtils;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the map SDK: its search results, distances.
 */
public final class MapUtils {
    private MapUtils() {
    }

    /**
     * A line as the map server writes it, "lng,lat;lng,lat;...", as points; a pair that does not
     * read as two numbers is skipped. Null for an empty line.
     */
    public static List<LatLng> strToLatLngs(String polyline) {
        if (TextUtils.isEmpty(polyline)) {
            return null;
        }
        List<LatLng> latLngs = new ArrayList<>();
        for (String point : polyline.split(";")) {
            String[] lngLat = point.split(",");
            if (lngLat.length != 2) {
                continue;
            }
            try {
                latLngs.add(new LatLng(Double.parseDouble(lngLat[1].trim()), Double.parseDouble(lngLat[0].trim())));
            } catch (NumberFormatException e) {
                // not a point
            }
        }
        return latLngs;
    }

    /** The distance in metres between two points, along the earth's surface. */
    public static float calculateLineDistance(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }
}

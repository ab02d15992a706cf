/*
 * Creates a LatLng and, depending on the requested type and the area that AreaChecker reports for
 * the point, passes it through CoordinateConverter's WGS-84 / GCJ-02 conversions, otherwise
 * returning the point unchanged.
 */
package com.sankuai.meituan.mapsdk.maps;

import com.sankuai.meituan.mapsdk.mapcore.area.AreaChecker;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

public class LatLngFactory {

    static {
        com.meituan.android.paladin.b.a("0712d21d5ef1bceea46408a8885b61d7");
    }

    public static LatLng newLatLng(double lat, double lng, int type) {
        LatLng latLng = new LatLng(lat, lng);
        int area = AreaChecker.getAreaType(latLng);
        if (type == 2 && area == 0) {
            // The converter takes longitude first and returns an array of [lng, lat], so the
            // indices are swapped back when building the result.
            double[] g = CoordinateConverter.wgs84togcj02(lng, lat);
            return new LatLng(g[1],g[0]);
        } else if (type == 1 && area != 0) {
            double[] w = CoordinateConverter.gcj02towgs84(lng, lat);
            return new LatLng(w[1],w[0]);
        } else {
            return latLng;
        }
    }

}

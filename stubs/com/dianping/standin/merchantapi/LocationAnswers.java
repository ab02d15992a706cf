package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

/**
 * The stand-in's answer to the location service's reverse-geocoding request (rgc.bin, the posted
 * lat and lng): a "Location" with the coordinate, an address and the nearest of the cities it
 * knows. Register it with {@code LocationAnswers.register(server)}.
 */
public class LocationAnswers {

    /** City id, name, and the latitude and longitude of its centre. */
    static final Object[][] CITIES = {
            {1, "上海", 31.2304, 121.4737},
            {2, "北京", 39.9042, 116.4074},
            {3, "杭州", 30.2741, 120.1551},
            {4, "广州", 23.1291, 113.2644},
            {5, "南京", 32.0603, 118.7969},
            {6, "苏州", 31.2990, 120.5853},
            {7, "深圳", 22.5431, 114.0579},
            {8, "成都", 30.5728, 104.0668},
    };

    public static void register(MerchantApiServer server) {
        server.route("/rgc.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                double lat;
                double lng;
                try {
                    lat = Double.parseDouble(call.param("lat"));
                    lng = Double.parseDouble(call.param("lng"));
                } catch (RuntimeException e) {
                    throw new MerchantApiServer.ApiError(400, "定位失败", "缺少坐标");
                }
                Object[] city = nearest(lat, lng);
                DPObject cityObject = new DPObject("City").edit()
                        .putInt("ID", (Integer) city[0])
                        .putString("Name", (String) city[1])
                        .generate();
                return new DPObject("Location").edit()
                        .putDouble("Lat", lat)
                        .putDouble("Lng", lng)
                        .putString("Address", city[1] + "附近")
                        .putObject("City", cityObject)
                        .generate();
            }
        });
    }

    private static Object[] nearest(double lat, double lng) {
        Object[] best = CITIES[0];
        double bestDistance = Double.MAX_VALUE;
        for (Object[] city : CITIES) {
            double dLat = lat - (Double) city[2];
            double dLng = (lng - (Double) city[3]) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = city;
            }
        }
        return best;
    }
}

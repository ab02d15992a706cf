package com.dianping.locationservice.impl286.constants;

/**
 * The locate key and the app id the location service reports under, set once at start-up.
 */
public class GeoKey {

    private static String locateKey = "";
    private static int appId;

    public static void init(String key, int id) {
        locateKey = key == null ? "" : key;
        appId = id;
    }

    public static String getLocateKey() {
        return locateKey;
    }

    public static int getAppId() {
        return appId;
    }
}

package com.sankuai.meituan.mapsdk.maps;

import android.content.Context;

/**
 * Initialises the map SDK: it keeps the settings the app gives (map type, app category, device id
 * and key). The map engine itself is not part of this app, so no engine is started.
 */
public final class MapsInitializer {
    private static Context appContext;
    private static int mapType;
    private static int catId;
    private static String uuid;
    private static String mapKey;
    /** Set once the SDK has been initialised (read by the start-up checks by this name). */
    private static boolean c;

    private MapsInitializer() {
    }

    public static synchronized void initMapSDK(Context context, int type, int appCatId, String deviceUuid, String key) {
        appContext = context == null ? null : context.getApplicationContext();
        mapType = type;
        catId = appCatId;
        uuid = deviceUuid;
        mapKey = key;
        c = true;
    }

    public static Context getApplicationContext() {
        return appContext;
    }

    public static int getMapType() {
        return mapType;
    }
}

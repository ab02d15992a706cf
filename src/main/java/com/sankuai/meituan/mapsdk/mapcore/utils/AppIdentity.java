package com.sankuai.meituan.mapsdk.mapcore.utils;

import android.content.Context;

import com.sankuai.meituan.mapsdk.mapcore.preference.MapPreference;

/**
 * The app's identity at the map server: the map key it was given.
 */
public final class AppIdentity {
    private AppIdentity() {
    }

    public static String getKey(Context context) {
        return MapPreference.getInstance(context).getMapKey();
    }
}

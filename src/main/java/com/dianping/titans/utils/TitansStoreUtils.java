package com.dianping.titans.utils;

import android.content.Context;

/**
 * What a web page put in the bridge's store (its "store" and "setStorage" calls), read by key from native screens.
 */
public class TitansStoreUtils {

    public static String getStoredValue(Context context, String key) {
        return JsBridgeStorage.load(context, key);
    }

    public static String getValue(Context context, String key) {
        return getStoredValue(context, key);
    }

    public static String getString(Context context, String key) {
        return getStoredValue(context, key);
    }

    /** A page's setStorage: every level is kept in the one store, on disk. */
    public static void setValue(Context context, String key, String value, int storeLevel) {
        JsBridgeStorage.INSTANCE.save(context, key, value);
    }
}

package com.dianping.titans.utils;

import android.content.Context;

/**
 * What a web page put in the bridge's store (its "store" call), read by key from native screens.
 */
public class TitansStoreUtils {

    public static String getStoredValue(Context context, String key) {
        return JsBridgeStorage.load(context, key);
    }
}

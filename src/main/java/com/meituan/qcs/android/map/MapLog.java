/*
 * Writes debug messages under one tag, and only when that tag is loggable at debug level.
 */
package com.meituan.qcs.android.map;

import android.util.Log;

import com.meituan.android.paladin.PaladinResources;

public class MapLog {
    private static final String TAG = "MAP_LOG";

    static {
        PaladinResources.record("");
    }

    public static int logDebug(String msg) {
        int i = -1;
        // 3 is Log.DEBUG. The method returns -1 when debug output is off, otherwise the result of
        // Log.d.
        if (Log.isLoggable(TAG, 3)) {
            i = Log.d(TAG,msg);
        }
        return i;
    }
}

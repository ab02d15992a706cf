// Stand-in for the maker's Efte web container SDK (com.dianping.efte.util.EfteLog): its log,
// through Android's log under the tag "efte".
package com.dianping.efte.util;

import android.util.Log;

public class EfteLog {
    private static final String TAG = "efte";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static boolean isLoggable(int level) {
        return Log.isLoggable(TAG, level);
    }
}

/*
 * Wraps android.util.Log so that every verbose, debug, info, warning and error call is dropped
 * unless logging has been switched on through enableLog. Each level has one overload that uses the
 * fixed SDK tag and one that takes the caller's tag.
 */
package com.dianping.ditingcore.util;

import android.util.Log;

import com.meituan.android.paladin.b;

public final class DTLogUtil {
    static {
        b.a("fadb3f094f551f114f20e32d047166f8");
    }
    /**
     * Tag used by every single-argument overload.
     */
    private static final String TAG = "Diting SDK";

    /**
     * Shared by all methods and starts false, so nothing is logged until enableLog(true) is
     * called. It is not volatile, so the language gives no guarantee that a change made on one
     * thread is seen at once by another.
     */
    private static boolean mIsEnable = false;

    /**
     * Private so the class is used only through its static methods.
     */
    private DTLogUtil() {}

    public static void enableLog(boolean enable) {
        mIsEnable = enable;
    }

    public static void v(String msg) {
        if(mIsEnable) {
            Log.v(TAG, msg);
        }
    }

    public static void v(String tag, String msg) {
        if(mIsEnable) {
            Log.v(tag, msg);
        }
    }

    public static void d(String msg) {
        if(mIsEnable) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String tag, String msg) {
        if(mIsEnable) {
            Log.d(tag, msg);
        }
    }

    public static void i(String msg) {
        if(mIsEnable) {
            Log.i(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if(mIsEnable) {
            Log.i(tag, msg);
        }
    }

    public static void w(String msg) {
        if(mIsEnable) {
            Log.w(TAG, msg);
        }
    }

    public static void w(String tag, String msg) {
        if(mIsEnable) {
            Log.w(tag, msg);
        }
    }

    public static void e (String msg) {
        if(mIsEnable) {
            Log.e(TAG, msg);
        }
    }

    public static void e (String tag, String msg) {
        if(mIsEnable) {
            Log.e(tag, msg);
        }
    }

}

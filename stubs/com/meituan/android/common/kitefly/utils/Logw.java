package com.meituan.android.common.kitefly.utils;

/** Stands in for KiteFly's debug logger (not served): a line in the device log. */
public class Logw {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }
}

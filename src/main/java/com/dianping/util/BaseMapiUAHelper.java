package com.dianping.util;

import android.content.Context;
import android.os.Build;

/**
 * Builds the mapi user agent from the app key and version.
 */
public class BaseMapiUAHelper {

    private static volatile String userAgent;

    public static void initUA(Context context, String appKey, String appVersion) {
        userAgent = "MApi 1.1 (" + appKey + " " + appVersion + "; Android " + Build.VERSION.RELEASE + ")";
    }
}

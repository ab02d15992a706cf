package com.meituan.android.common.statistics.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Helpers of the statistics SDK: the key a page's info is kept under and the app's version code.
 */
public final class AppUtil {

    private AppUtil() {
    }

    /**
     * The key of a page (an activity, fragment or any other object standing for one): its class
     * name and identity, so two live instances of one screen keep apart. Null gives null.
     */
    public static String generatePageInfoKey(Object page) {
        if (page == null) {
            return null;
        }
        return page.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(page));
    }

    /**
     * The version code of the app, as text; "0" when the package can't be read.
     */
    public static String getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            return "0";
        }
    }
}

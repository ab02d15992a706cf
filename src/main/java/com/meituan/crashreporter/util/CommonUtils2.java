/*
 * Static helpers that read the app's version name, choose a name for an activity, and format dates
 * through one shared formatter.
 */
package com.meituan.crashreporter.util;

import android.app.Activity;
import android.content.Context;

import com.meituan.crashreporter.PaddingHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils2 {
    private static final SimpleDateFormat dateFormat;

    static {
        com.meituan.android.paladin.b.a("fb9907f5fad1c4e6dc8c08bbd9a8e775");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // Any failure, such as missing package info, returns an empty string.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384).versionName;
        } catch (Throwable ignored) {
        }
        return versionName;
    }

    public static String getActivityName(Activity activity) {
        return getActivityNameOrDefault(activity, "");
    }

    public static String getActivityNameOrDefault(Activity activity, String defaultName) {
        if (activity == null) {
            return defaultName;
        }
        // A PaddingHolder with a non-null page class is named by that class. Otherwise the
        // activity's own runtime class name is used.
        if ((activity instanceof PaddingHolder)) {
            Class pageClass = ((PaddingHolder) activity).getPageClass();
            if (pageClass != null) {
                return pageClass.getName();
            }
        }
        return activity.getClass().getName();
    }

    public static String formatDate(Date date) {
        // SimpleDateFormat keeps mutable state and is not thread-safe, so the one shared instance
        // is locked around each format call.
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }
}

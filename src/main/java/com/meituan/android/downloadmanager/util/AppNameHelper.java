package com.meituan.android.downloadmanager.util;

import android.content.Context;

/** The app's name, as a download's notification shows it when the download has no title. */
public final class AppNameHelper {
    private AppNameHelper() {
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}

package com.meituan.crashreporter.crash;

import android.app.Activity;

import com.meituan.crashreporter.util.CommonUtils2;

/**
 * Extra facts a crash record carries: the page that last went to the background.
 */
public class CrashExtraInfo {

    private static volatile String lastBackgroundPage = "";

    public static void onBackground(Activity activity) {
        lastBackgroundPage = CommonUtils2.getActivityName(activity);
    }

    public static String getLastBackgroundPage() {
        return lastBackgroundPage;
    }
}

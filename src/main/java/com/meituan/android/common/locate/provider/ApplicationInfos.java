package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The host app as the location SDK describes it: its version ("platform version"), read once.
 */
public class ApplicationInfos {

    private static volatile ApplicationInfos sInstance;

    public String platformVersion = "";

    private ApplicationInfos(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            platformVersion = info.versionName == null ? "" : info.versionName;
        } catch (Throwable e) {
            platformVersion = "";
        }
    }

    /** The app's description, or null without a context. */
    public static ApplicationInfos getInstance(Context context) {
        if (sInstance == null && context != null) {
            synchronized (ApplicationInfos.class) {
                if (sInstance == null) {
                    sInstance = new ApplicationInfos(context);
                }
            }
        }
        return sInstance;
    }
}

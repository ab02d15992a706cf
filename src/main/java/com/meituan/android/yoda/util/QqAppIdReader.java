/*
 * Reads the "tencent_qq_appid" value from the app's manifest meta-data and returns it as text, or
 * null when the package info or meta-data is unavailable or any exception is thrown.
 */
package com.meituan.android.yoda.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class QqAppIdReader {
    static {
        com.meituan.android.paladin.b.a("1573d667a1e9b81070423eb4ae9f9497");
    }

    public static String readQqAppId(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Bundle metaData = appInfo.metaData;
                String qqAppId = null;
                if (metaData != null) {
                    // Manifest meta-data that looks numeric is stored as a number, so the value is
                    // read with get and converted by String.valueOf rather than read with
                    // getString.
                    qqAppId = String.valueOf(metaData.get("tencent_qq_appid"));
                }
                if (!TextUtils.isEmpty(qqAppId)) {
                    return qqAppId;
                }
            }
        } catch (Exception e) {
            // Failures such as NameNotFoundException are printed and end in a null return.
            e.printStackTrace();
        }
        return null;
    }
}

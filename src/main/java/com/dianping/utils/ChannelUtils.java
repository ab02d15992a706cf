/*
 * Reads channel data attached to the installed APK through the walle library. getWalleInfo
 * resolves the APK path from ApplicationInfo.sourceDir and passes the file to the library. The two
 * public methods turn a missing result into defaults.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;

public class ChannelUtils {
    static {
        com.meituan.android.paladin.b.a("bd4ce4a59f7b45e13b85c00e5c5785b9");
    }

    /**
     * Returns the fixed channel "merchanthuidu" when no info can be read, such as when the path is
     * empty or the file is absent.
     */
    public static String getChannel(Context context) {
        com.meituan.android.walle.d walleInfo = getWalleInfo(context);
        if (walleInfo == null) {
            return "merchanthuidu";
        }
        return walleInfo.a();
    }

    private static com.meituan.android.walle.d getWalleInfo(Context context) {
        String apkPath = getApkPath(context);
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        File file = new File(apkPath);
        if (file.exists()) {
            return com.meituan.android.walle.e.a(file);
        }
        return null;
    }

    /**
     * Returns an empty string when no info or map is available. A key that is not present still
     * gives whatever get returns for it.
     */
    public static String getWalleValue(Context context, String str) {
        com.meituan.android.walle.d walleInfo = getWalleInfo(context);
        if (walleInfo == null || walleInfo.b() == null) {
            return "";
        }
        return walleInfo.b().get(str);
    }

    @Nullable
    private static String getApkPath(@NonNull Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                return null;
            }
            return applicationInfo.sourceDir;
        } catch (Throwable th) {
            return "";
        }
    }
}

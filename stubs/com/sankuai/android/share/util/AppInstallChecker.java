package com.sankuai.android.share.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the maker's share SDK (absent here): whether the app a share channel needs is
 * installed on this device.
 */
public final class AppInstallChecker {
    private AppInstallChecker() {
    }

    public static boolean isWeixinInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isQqInstalled(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isWeiboInstalled(Context context) {
        return isInstalled(context, "com.sina.weibo");
    }

    static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

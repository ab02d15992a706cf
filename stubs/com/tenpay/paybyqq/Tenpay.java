package com.tenpay.paybyqq;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Stands in for the Tenpay "pay by QQ" SDK (com.tenpay.paybyqq), which is not published: it
 * answers from the device's package manager whether mobile QQ, which that SDK pays through, is
 * installed and at which version.
 */
public final class Tenpay {

    private static final String MOBILE_QQ = "com.tencent.mobileqq";

    private Tenpay() {
    }

    /**
     * The installed mobile QQ's version name, or "" when it is not installed.
     */
    public static String getMobileQQVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(MOBILE_QQ, 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Whether mobile QQ is installed.
     */
    public static boolean checkMobileQQ(Context context) {
        try {
            context.getPackageManager().getPackageInfo(MOBILE_QQ, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

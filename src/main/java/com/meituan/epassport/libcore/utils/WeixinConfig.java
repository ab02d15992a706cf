/*
 * Reads two string values from the application's manifest meta-data. Each getter falls back to a
 * fixed default string when the value is absent, empty or the lookup fails.
 */
package com.meituan.epassport.libcore.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class WeixinConfig {

    static {
        com.meituan.android.paladin.b.a("b1777358260062229909bee5d453bf77");
    }

    public static String getWeixinKey(Context context) {
        String key;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                Bundle bundle = info.metaData;
                // String.valueOf turns a missing entry into the text "null", which the next check
                // treats like an empty value. Non-string values are converted too, so a number 123
                // becomes "123".
                key = bundle == null ? null : String.valueOf(bundle.get("weixin_key"));
                if (!TextUtils.isEmpty(key) && !TextUtils.equals("null", key)) {
                    return key;
                }
            }
        } catch (Exception e) {
            // Failures such as PackageManager.NameNotFoundException are printed and fall through
            // to the default.
            e.printStackTrace();
        }
        return "YOUR_WEIXIN_APP_ID";
    }

    /**
     * Same lookup and fallback rules as getWeixinKey, applied to the "weixin_secret" entry.
     */
    public static String getWeixinSecret(Context context) {
        String secret;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                Bundle bundle = info.metaData;
                secret = bundle == null ? null : String.valueOf(bundle.get("weixin_secret"));
                if (!TextUtils.isEmpty(secret) && !TextUtils.equals("null", secret)) {
                    return secret;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "YOUR_WEIXIN_APP_SECRET";
    }
}

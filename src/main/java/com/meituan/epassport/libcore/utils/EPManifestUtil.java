/*
 * Reads the WeChat app key and secret from the application's manifest meta-data and falls back to
 * fixed default strings when an entry is absent or the lookup fails. Both getters follow the same
 * steps and differ only in the meta-data key they read.
 */
package com.meituan.epassport.libcore.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.paladin.b;

public class EPManifestUtil {
    public static final String WEIXIN_KEY = "weixin_key";
    public static final String WEIXIN_SETRET = "weixin_secret";

    static {
        b.a("b1777358260062229909bee5d453bf77");
    }

    /**
     * Any exception during the lookup, such as a package-not-found error, is only printed, and the
     * default string is returned.
     */
    public static String getWeiXinAppKey(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null) {
                String key;
                Bundle bundle = appInfo.metaData;
                if (null != bundle) {
                    // String.valueOf turns a missing key into the text "null", which is why that
                    // literal is rejected next. A non-string value, such as a number, comes back
                    // as its text form.
                    key = String.valueOf(bundle.get(WEIXIN_KEY));
                    if (!TextUtils.isEmpty(key) && !TextUtils.equals("null", key)) {
                        return key;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "YOUR_WEIXIN_APP_ID";
    }

    /**
     * Same steps as getWeiXinAppKey, using the WEIXIN_SETRET meta-data key and its own default.
     */
    public static String getWeiXinAppSecret(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                String secret;
                Bundle bundle = appInfo.metaData;
                if (null != bundle) {
                    secret = String.valueOf(bundle.get(WEIXIN_SETRET));
                    if (!TextUtils.isEmpty(secret) && !TextUtils.equals("null", secret)) {
                        return secret;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "YOUR_WEIXIN_APP_SECRET";
    }
}

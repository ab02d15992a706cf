package com.sankuai.meituan.android.knb;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The schemes a page may open natively: the web's own and the app's (the scheme of the
 * environment handed to KNBInitializer, e.g. dpmer).
 */
public class SchemeChecker {
    /** Whether a page may open a uri of the (lower-case) scheme. */
    public static boolean isAllowed(String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return true;
        }
        KNBInitializer.Environment environment = KNBInitializer.getEnvironment();
        String appScheme = environment == null || TextUtils.isEmpty(environment.getScheme()) ? null
                : Uri.parse(environment.getScheme()).getScheme();
        return appScheme != null && appScheme.equalsIgnoreCase(scheme);
    }
}

/*
 * Holds the user-agent string, by default an app identifier plus the version name; setUa replaces
 * it for every later ua() caller across the process.
 */
package com.dianping.base.web.utils;

import com.dianping.app.Environment;
import com.meituan.android.paladin.b;

public class WebViewEnvironmentUtils {
    private static String userAgent = "dp/com.dianping.merchant.mobile/" + Environment.versionName();

    static {
        b.a("36e52aaca4609332ac275a7bc470a411");
    }

    public static String ua() {
        return userAgent;
    }

    public static void setUa(String userAgent) {
        WebViewEnvironmentUtils.userAgent = userAgent;
    }
}

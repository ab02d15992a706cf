/*
 * Builds a user-agent string once, when the class loads, from a fixed prefix and the app version
 * name from DeviceInfo, and returns that same string on every call.
 */
package com.dianping.base.web.utils;

public class AppUserAgent {
    private static String userAgent;

    static {
        com.meituan.android.paladin.b.a("36e52aaca4609332ac275a7bc470a411");
        userAgent = "dp/com.dianping.merchant.mobile/"
                + com.dianping.app.DeviceInfo.getVersionName();
    }

    public static String getUserAgent() {
        return userAgent;
    }
}

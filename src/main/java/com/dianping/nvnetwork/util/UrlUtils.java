/*
 * Case checks on URL prefixes. Null or empty input always gives false.
 */
package com.dianping.nvnetwork.util;

import android.text.TextUtils;

public class UrlUtils {

    static {
        com.meituan.android.paladin.b.a("6393bce5644f7ba7213d0cd714e84c5e");
    }

    /**
     * 仅判断仅https开头的url是https协议
     */
    public static boolean isHttps(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("https://");
    }

    public static boolean startsWithIgnoreCase(String url, String target) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(target)) {
            return false;
        }
        String prefix = (url.length() > target.length()) ? url.substring(0, target.length()) : url;
        return prefix.equalsIgnoreCase(target);
    }
}

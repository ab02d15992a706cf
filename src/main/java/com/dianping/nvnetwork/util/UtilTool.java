/*
 * Static prefix checks on strings. Each check returns false for null or empty input.
 */
package com.dianping.nvnetwork.util;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

public class UtilTool {

    private static final String httpProtocol = "http://";
    private static final String HTTPS = "https://";

    static {
        b.a("6393bce5644f7ba7213d0cd714e84c5e");
    }

    public static boolean isHttps(String url) {
        if (TextUtils.isEmpty(url)) return false;
        if (url.startsWith(HTTPS)) return true;
        return false;
    }

    public static boolean isHttpProtocol(String url) {
        if (TextUtils.isEmpty(url)) return false;
        if (url.startsWith(HTTPS) || url.startsWith(httpProtocol)) return true;
        return false;
    }

    public static boolean isEqualWith(String srcStr, String dstStr) {
        if (TextUtils.isEmpty(srcStr) || TextUtils.isEmpty(dstStr)) return false;
        String subStr = srcStr;
        if (srcStr.length() > dstStr.length()) {
            subStr = subStr.substring(0, dstStr.length());
        }
        return subStr.equalsIgnoreCase(dstStr);
    }
}

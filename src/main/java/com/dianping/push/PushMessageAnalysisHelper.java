/*
 * Pulls routing values out of a push url's query string. getBizType returns parameter m and
 * getBroadcastType returns parameter t. For example, a url ending in ?m=390&t=1 gives "390" and
 * "1". An absent parameter gives null, and a parse failure is printed and gives an empty string.
 */
package com.dianping.push;

import android.net.Uri;

import com.meituan.android.paladin.b;

public class PushMessageAnalysisHelper {

    static {
        b.a("11697cfde689f326b9cf74b7eeb09813");
    }

    public static String getBizType(String url) {
        String result = "";
        try {
            result = Uri.parse(url).getQueryParameter("m");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getBroadcastType(String url) {
        String result = "";
        try {
            result = Uri.parse(url).getQueryParameter("t");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}

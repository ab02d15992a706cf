/*
 * Reads the m and t query parameters of a push URI. Each returns null when the parameter is
 * absent, and an empty string when parsing or lookup throws, e.g. for a null URI or a
 * non-hierarchical one such as mailto:x.
 */
package com.dianping.push;

import android.net.Uri;

public class UriParams {
    static {
        com.meituan.android.paladin.b.a("11697cfde689f326b9cf74b7eeb09813");
    }

    public static String getModuleParam(String uri) {
        String result = "";
        try {
            result = Uri.parse(uri).getQueryParameter("m");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getTypeParam(String uri) {
        String result = "";
        try {
            result = Uri.parse(uri).getQueryParameter("t");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}

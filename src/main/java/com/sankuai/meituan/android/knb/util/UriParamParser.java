package com.sankuai.meituan.android.knb.util;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

/**
 * The page a web screen's address opens ("dpmer://web?url=..." opens its "url" parameter) and the
 * screen's other parameters.
 */
public class UriParamParser {

    /** The page of a screen address: its "url" parameter, or the address itself. */
    public static String parse(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String page = uri.isOpaque() ? null : uri.getQueryParameter("url");
        return TextUtils.isEmpty(page) ? url : page;
    }

    /** Puts the screen address's parameters into the bundle; "url" holds the page it opens. */
    public static void parse(Uri uri, Bundle bundle) {
        appendQueryParams(uri, bundle);
    }

    public static void appendQueryParams(Uri uri, Bundle bundle) {
        UriUtil.fillQueryParameterInBundle(uri, bundle);
    }

    /** The key a preloaded page is kept under: its address without query and fragment. */
    public static String toPreloadKey(String url) {
        return UriUtil.clearQueryAndFragment(url);
    }

    /**
     * Whether the page's host is one of the listed hosts or, unless strict, below one of them
     * ("a.shop.example" under "shop.example").
     */
    public static boolean isInWhiteList(String url, List<String> whiteList, boolean strict) {
        if (TextUtils.isEmpty(url) || whiteList == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase();
        for (String white : whiteList) {
            if (TextUtils.isEmpty(white)) {
                continue;
            }
            String entry = white.toLowerCase();
            if (host.equals(entry) || (!strict && host.endsWith("." + entry))) {
                return true;
            }
        }
        return false;
    }
}

package com.sankuai.meituan.android.knb.util;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Page addresses in the forms the offline and preload caches key them by.
 */
public class UriUtil {

    /** The address without its query and fragment ("https://h/p?a=1#x" gives "https://h/p"). */
    public static String clearQueryAndFragment(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }

    /** The address without its scheme ("https://h/p" gives "h/p"). */
    public static String clearScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int scheme = url.indexOf("://");
        return scheme < 0 ? url : url.substring(scheme + 3);
    }

    /** Puts each query parameter of the address into the bundle, as a string. */
    public static void fillQueryParameterInBundle(Uri uri, Bundle bundle) {
        if (uri == null || bundle == null || uri.isOpaque()) {
            return;
        }
        for (String name : uri.getQueryParameterNames()) {
            bundle.putString(name, uri.getQueryParameter(name));
        }
    }
}

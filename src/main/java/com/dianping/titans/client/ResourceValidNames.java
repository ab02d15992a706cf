/*
 * Decides whether a URL's host ends with one of the listed suffixes. Empty and hostless URLs, and
 * URLs that cannot be parsed, all return false.
 */
package com.dianping.titans.client;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

final class ResourceValidNames {

    private static final List<String> names = Arrays.asList(
            ".assets.example", "s0.static.example", "s1.static.example"
    );

    static boolean shouldIntercept(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception ignored) {}
        if (uri != null) {
            String host = uri.getHost();
            if (TextUtils.isEmpty(host)) {
                return false;
            }
            for (String n : names) {
                // Plain suffix test: a.s1.static.example matches the third entry.
                if (host.endsWith(n)) {
                    return true;
                }
            }
        }
        return false;
    }

}

/*
 * Decides whether a URL string belongs to the app's own hosts by matching the parsed host against
 * a fixed suffix list. Any exception during parsing or matching is printed, and the method returns
 * false.
 */
package com.dianping.dputils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

public class UrlUtils {
    /**
     * Each entry starts with a dot, so a host matches only as a subdomain: "a.merchant.example"
     * passes, while the bare "merchant.example" does not.
     */
    private static final String[] DPHOSTS = new String[]{
            ".merchant.example",
            ".merchant-beta.example",
            ".merchant-static.example",
            ".alpha.example",
    };

    public static boolean isFromDP(String url) {
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost().toLowerCase(Locale.ROOT);
            // An empty host (file:///...) counts only for a file in the app's own data folder.
            if (TextUtils.isEmpty(host) && com.dianping.utils.UrlUtils.pointsIntoAppPackage(uri, "com.dianping.v1")) {
                return true;
            }

            for (String dphost : DPHOSTS) {
                if (host.endsWith(dphost)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

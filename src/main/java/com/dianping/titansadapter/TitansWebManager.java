package com.dianping.titansadapter;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The Titans container's app-wide settings: the user agent that TitansInitializer built, and the
 * hosts whose pages may call every bridge method.
 */
public class TitansWebManager {
    /** Host suffixes of the app's own pages. */
    private static final String[] WHITE_HOSTS = {"dianping.com", "meituan.com", "51ping.com"};

    /** The user agent part the container adds to the WebView's own. */
    public static String ua() {
        return TitansInitializer.getAppKey();
    }

    public static boolean isInWhiteList(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        for (String white : WHITE_HOSTS) {
            if (host.equals(white) || host.endsWith("." + white)) {
                return true;
            }
        }
        return false;
    }
}

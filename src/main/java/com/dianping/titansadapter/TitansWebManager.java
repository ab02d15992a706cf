package com.dianping.titansadapter;

import android.text.TextUtils;

import com.dianping.utils.DPDomainUtils;

/**
 * The Titans container's app-wide settings: the user agent that TitansInitializer built, and the
 * hosts whose pages may call every bridge method.
 */
public class TitansWebManager {
    /** The user agent part the container adds to the WebView's own. */
    public static String ua() {
        return TitansInitializer.getAppKey();
    }

    /** Whether the url is one of the app's own pages (DPDomainUtils.isFromDP). */
    public static boolean isInWhiteList(String url) {
        return !TextUtils.isEmpty(url) && DPDomainUtils.isFromDP(url);
    }
}

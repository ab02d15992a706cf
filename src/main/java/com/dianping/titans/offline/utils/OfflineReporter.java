/*
 * Holds step codes for offline-resource outcomes and reports a hit event with a step and URL. Some
 * codes share a value: SW_INIT_FAILED and OTHER_ERROR are both -1, so a report carries the same
 * step for either.
 */
package com.dianping.titans.offline.utils;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.util.Reporter;
import com.sankuai.meituan.android.knb.util.UriUtil;

import java.util.HashMap;

public class OfflineReporter {
    static {
        b.a("f30b28abd3b3196c40e5c77378e5164e");
    }

    public static final int ENV_ERROR = -2;
    public static final int OFFLINE_OFF = -3;
    public static final int NOT_MATCH = -4;
    public static final int DOWNLOAD_ERROR = 60;
    public static final int PATCH_ERROR = 61;
    public static final int UNZIP_ERROR = 62;
    public static final int OFFLINE_INVALID = -5;
    public static final int OFFLINE_EX = -10;
    public static final int SW_INIT_FAILED = -1;
    public static final int OTHER_ERROR = -1;
    public static final int HITTED = 2;
    public static final int FROM_NETWORK = 3;

    /**
     * Query and fragment are stripped from both URLs first, and the event is sent only when what
     * remains is equal. For example, a?x=1 and a#top both reduce to a. The reported url is the
     * stripped target.
     */
    public static void reportUsingOffline(String url, String targetUrl, int step) {
        url = UriUtil.clearQueryAndFragment(url);
        targetUrl = UriUtil.clearQueryAndFragment(targetUrl);
        if (!url.equals(targetUrl)) {
            return;
        }
        HashMap<String, Object> reportData = new HashMap<>();
        reportData.put("step",step);
        reportData.put("url",targetUrl);
        Reporter.report("titansx-offline-hit",reportData);
    }
}

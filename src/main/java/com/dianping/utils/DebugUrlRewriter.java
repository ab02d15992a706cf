/*
 * Rewrites a URL for the debug server environment held in a stored setting, and returns "" for an
 * empty input.
 */
package com.dianping.utils;

import android.text.TextUtils;

import com.dianping.app.DPApplication;

public class DebugUrlRewriter {
    static {
        com.meituan.android.paladin.b.a("f464a1fd99d73cd278d3a9dcde1f2b36");
    }

    public static String rewriteDebugHost(String url) {
        if (TextUtils.isEmpty(url))
            return "";
        // Only "beta" and "ppe" change the URL. Any other value, including "online", returns the
        // URL unchanged.
        String serverEnv = com.meituan.android.cipstorage.m.a(DPApplication.instance(), "com.dianping.mapidebugagent", 2)
                .b("debug_environment", "online");
        if ("beta".equals(serverEnv)) {
            url = url.replaceFirst(".prod.example", ".beta.example");
        } else if ("ppe".equals(serverEnv)) {
            // For ppe, the URL's part without scheme and query gets a "ppe." prefix, unless that
            // part already contains "ppe.".
            if (!DPDomainUtils.getUrlWithoutQueryAndScheme(url).contains("ppe."))
                url = url.replaceFirst(DPDomainUtils.getUrlWithoutQueryAndScheme(url), "ppe." + DPDomainUtils.getUrlWithoutQueryAndScheme(url));
        }
        return url;
    }
}

/*
 * Checks whether pages from a few host suffixes loaded fully. After a page finishes, it injects a
 * script that inspects a marker element and logs a result code to the console, and
 * onConsoleMessage recognises that log line.
 */
package com.sankuai.meituan.android.knb.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.meituan.android.paladin.Paladin;

public class WebViewCheckUtil {

    /**
     * The script starts at -1. It moves to 0 when the first element with the given name is a meta
     * tag, to 1 when an element with that id also exists, and to 2 when that element's
     * clientHeight is 0. It then logs a URL-like string with the argument as scheme and the code
     * as last path segment.
     */
    private static final String CHECK_JS = "function jsMeituanCheck(b){var f=-1;try{var a=document.getElementsByName(b);if(a&&a.length>0){var d=a[0];if(d.tagName.toLowerCase()===\"meta\"){f=0;var c=document.getElementById(b);if(c){f=1;if(c.clientHeight==0){f=2}}}}}catch(g){}console.log(b+\"://www.shop.example/\"+f)};";

    private static final String CHECK_ELEMENT = "meituan_check";

    //缺认证字段
    private static final int RET_NOCHECK = -1;
    //页面未加载
    private static final int RET_PAGE_MISS = 0;
    //静态资源未加载
    private static final int RET_STATIC_RES_MISS = 1;
    //全部加载成功
    private static final int RET_ALL_FINE = 2;

    static {
        Paladin.record("89687347806c16fe70d11594412ec83c");
    }

    /**
     * Matches suffixes case-insensitively. Each suffix starts with a dot, so a bare domain without
     * a subdomain does not match; an empty or null host gives false.
     */
    private static boolean isWhiteHosts(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase();
        if (host.endsWith(".shop.example") || host.endsWith(".movies.example") || host.endsWith(".reviews.example")) {
            return true;
        }
        return false;
    }

    public static void onPageFinished(WebView webView, String url) {
        String host = Uri.parse(url).getHost();
        if (isWhiteHosts(host)) {
            // The function must be defined before the second call runs it.
            webView.loadUrl("javascript:" + CHECK_JS);
            webView.loadUrl("javascript:jsMeituanCheck('" + CHECK_ELEMENT + "')");
        }
    }

    public static boolean onConsoleMessage(String url, String message) {
        try {
            String host = Uri.parse(url).getHost();
            if (isWhiteHosts(host)) {
                // Returns true only for a watched host whose message names the check element and
                // ends in a numeric segment; anything else, including a thrown exception, gives
                // false.
                if (message.contains(CHECK_ELEMENT)) {
                    Uri uri = Uri.parse(message);
                    String path = uri.getLastPathSegment();
                    // throws for a non-numeric result, which then counts as not handled
                    int pathInt = Integer.valueOf(path);
                    return true;
                }
            }
        } catch (Throwable th) {
        }
        return false;
    }
}

package com.dianping.titans.js;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * A page's bridge calls, sent the way a navigation carries them, and the answers the page gets.
 */
public final class PageCalls {
    private PageCalls() {
    }

    /** Sends "SCHEME?method=..&args=..&callbackId=.." (js://_ for Titans and Zeus pages, efte://_ for Efte). */
    public static void send(WebView webView, String scheme, String method, String args, String callbackId) {
        String message = scheme + "?method=" + method + "&args=" + Uri.encode(args) + "&callbackId=" + callbackId;
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, message));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The answer last given to the page through CALLBACK (window.DPApp.callback, window.Efte.callback). */
    public static JSONObject answer(WebView webView, String callback, String callbackId) throws Exception {
        String js = shadowOf(webView).getLastLoadedUrl();
        String head = callback + "('" + callbackId + "',";
        assertTrue(js, js.contains(head));
        return new JSONObject(js.substring(js.indexOf(head) + head.length(), js.lastIndexOf(')')));
    }
}

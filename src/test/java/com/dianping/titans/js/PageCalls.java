package com.dianping.titans.js;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.reflect.Proxy;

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

    /** Sends "js://_?method=.." as the WebView of API 24 and later hands a navigation over (a request). */
    public static void request(WebView webView, String method, String args, String callbackId) {
        final Uri message = Uri.parse("js://_?method=" + method + "&args=" + Uri.encode(args) + "&callbackId=" + callbackId);
        WebResourceRequest navigation = (WebResourceRequest) Proxy.newProxyInstance(PageCalls.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, m, a) -> "getUrl".equals(m.getName())
                        ? message : m.getReturnType() == boolean.class ? Boolean.TRUE : null);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, navigation));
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

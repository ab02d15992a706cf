package com.dianping.zeus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * The Zeus container's web view: each page address goes through replaceUrl, and its request
 * carries the headers addHttpHeaders gives.
 */
public class ZeusWebView extends WebView {

    public ZeusWebView(Context context) {
        super(context);
    }

    public ZeusWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZeusWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The address to load in place of the given one. */
    public String replaceUrl(String oriUrl) {
        return oriUrl;
    }

    /** The headers a page request carries, the given ones among them. */
    public Map<String, String> addHttpHeaders(Map<String, String> additionalHttpHeaders) {
        Map<String, String> headers = new HashMap<>();
        if (additionalHttpHeaders != null) {
            headers.putAll(additionalHttpHeaders);
        }
        return headers;
    }

    @Override
    public void loadUrl(String url) {
        if (url != null && url.startsWith("javascript:")) {
            super.loadUrl(url);
        } else {
            loadUrl(url, null);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(replaceUrl(url), addHttpHeaders(additionalHttpHeaders));
    }
}

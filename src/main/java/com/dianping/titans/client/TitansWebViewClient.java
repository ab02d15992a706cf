package com.dianping.titans.client;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dianping.titans.js.JsEventDispatcher;
import com.dianping.titans.js.JsHost;

/**
 * The Titans container's navigation: a "js://_" navigation is a bridge call, not a page.
 */
public class TitansWebViewClient extends WebViewClient {
    protected final JsHost jsHost;

    public TitansWebViewClient(JsHost jsHost) {
        this.jsHost = jsHost;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith("js://_")) {
            JsEventDispatcher.dispatch(jsHost, url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}

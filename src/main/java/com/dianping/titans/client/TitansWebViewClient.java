package com.dianping.titans.client;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dianping.titans.js.JsEventDispatcher;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.service.OfflineResponse;
import com.dianping.titans.service.ServiceWorker;
import com.dianping.titans.service.ServiceWorkerManager;

/**
 * The Titans container's navigation: a "js://_" navigation is a bridge call, not a page. The page's
 * service worker learns each page that starts, and serves the page's resources from its offline
 * bundles where it holds them.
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

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // A view with no registered worker gets null here, and the url is then not recorded.
        ServiceWorker worker = ServiceWorkerManager.getServiceWorker(view);
        if (worker != null) {
            worker.setCurrentUrl(url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Both overloads are kept because the WebView calls the request form on newer Android
        // levels and the string form on older ones; both end in offlineResponse.
        WebResourceResponse offline = offlineResponse(view, request.getUrl().toString());
        return offline != null ? offline : super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse offline = offlineResponse(view, url);
        return offline != null ? offline : super.shouldInterceptRequest(view, url);
    }

    private WebResourceResponse offlineResponse(WebView view, String url) {
        ServiceWorker worker = ServiceWorkerManager.getServiceWorker(view);
        // No worker, or no bundle entry for the url, gives null, which lets the caller load the
        // url normally.
        OfflineResponse response = worker == null ? null : worker.getOfflineResponse(url);
        if (response == null) {
            return null;
        }
        // The response's error code and message become the status code and reason phrase; the
        // platform rejects a code below 100, above 599 or in 300–399, and an empty reason, with
        // IllegalArgumentException.
        return new WebResourceResponse(response.getMime(), response.getEncoding(), response.errCode(),
                response.errMsg(), response.getHeaders(), response.getData());
    }
}

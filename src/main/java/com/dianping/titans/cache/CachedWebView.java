/*
 * A WebView that works through the URL queue kept by CachedWebViewManager, loading one URL at a
 * time. Each constructor calls init, which loads the first queued URL. Every finished page or load
 * error pulls the next URL, and when the queue is empty the view marks itself stopped and asks the
 * manager to remove its window. state records whether a load is in progress.
 */
package com.dianping.titans.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CachedWebView extends WebView {

    public State state;

    public CachedWebView(Context context) {
        super(context);
        init();
    }

    public CachedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CachedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundColor(0xFFFFFF00);
        setWebViewClient(new CachedWebViewClient());
        String url = CachedWebViewManager.pullUrl();
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        } else {
            state = State.stopped;
            CachedWebViewManager.removeWebViewWindow(getContext());
        }
    }

    class CachedWebViewClient extends WebViewClient {

        private String failedUrl;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView follow links and redirects itself instead of
            // handing them to the app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            state = State.loadding;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onReceivedError has already pulled the next URL for a failed page. If onPageFinished
            // then fires for that same URL, it returns here so the queue is not advanced twice,
            // and the marker is cleared.
            if (url != null && url.equals(failedUrl)) {
                failedUrl = null;
                return;
            }
            String nexturl = CachedWebViewManager.pullUrl();
            if (!TextUtils.isEmpty(nexturl)) {
                loadUrl(nexturl);
            } else {
                state = State.stopped;
                CachedWebViewManager.removeWebViewWindow(getContext());
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Remembered so that the onPageFinished call matching this failure can be recognised
            // and skipped.
            failedUrl = failingUrl;
            String nexturl = CachedWebViewManager.pullUrl();
            if (!TextUtils.isEmpty(nexturl)) {
                loadUrl(nexturl);
            } else {
                state = State.stopped;
                CachedWebViewManager.removeWebViewWindow(getContext());
            }
        }
    }

    public enum State {
        loadding, stopped,
    }
}

package com.sankuai.android.webview;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Stands in for the web container's page fragment (com.sankuai.android.webview), which cannot be
 * had: it shows the subclass's layout, sets up its WebView with the JS bridge and the action bar,
 * and loads the URL of its argument "url" with the subclass's analytics parameters added. The
 * page's title becomes the fragment's title; links are handed to shouldOverrideUrlLoading.
 */
public abstract class BaseWebFragment extends Fragment {

    public static final String ARG_URL = "url";

    protected WebView webView;
    protected WebViewJavascriptBridge bridge;

    public abstract int getContentLayout();

    public abstract WebView getWebView();

    public abstract ProgressBar getProgressBar();

    public abstract String getToken();

    public abstract String getUid();

    public abstract Location getLocation();

    public abstract String getPushToken();

    public abstract String appendAnalyzeParams(String originUrl);

    protected abstract void setSelfJsHandlers(WebViewJavascriptBridge bridge);

    public abstract void initActionBar();

    public abstract void setTitle(String title);

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    protected void onPageFinished(WebView view, String url) {
        if (!TextUtils.isEmpty(view.getTitle())) {
            setTitle(view.getTitle());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getContentLayout(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webView = getWebView();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return BaseWebFragment.this.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                BaseWebFragment.this.onPageFinished(view, url);
            }
        });
        bridge = new WebViewJavascriptBridge(webView);
        setSelfJsHandlers(bridge);
        initActionBar();
        String url = getArguments() == null ? null : getArguments().getString(ARG_URL);
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    public void loadUrl(String url) {
        webView.loadUrl(appendAnalyzeParams(url));
    }
}

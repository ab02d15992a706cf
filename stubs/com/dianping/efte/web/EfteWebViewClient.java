// Stand-in for the maker's Efte web container SDK (com.dianping.efte.web.EfteWebViewClient): a
// page's calls ("efte://_?...") go to its Efte page; the page's history change is told to it.
package com.dianping.efte.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dianping.efte.EfteCore;

public class EfteWebViewClient extends WebViewClient {
    private final EfteWebFragment fragment;

    public EfteWebViewClient(EfteWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(EfteCore.getInstance().efteJsSchemaPrefix())) {
            fragment.handleJsCall(url);
            return true;
        }
        return false;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        fragment.onHistoryChanged(view);
    }
}

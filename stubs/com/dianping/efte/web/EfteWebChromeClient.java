// Stand-in for the maker's Efte web container SDK (com.dianping.efte.web.EfteWebChromeClient): the
// page's title becomes its screen's title.
package com.dianping.efte.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class EfteWebChromeClient extends WebChromeClient {
    private final EfteWebFragment fragment;

    public EfteWebChromeClient(EfteWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        fragment.setTitle(title);
    }
}

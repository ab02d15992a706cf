/*
 * Declares one callback that receives a WebView so it can be configured.
 */
package com.meituan.android.mrn.component.mrnwebview;

import android.webkit.WebView;

public interface MRNWebViewConfig {
    void configWebView(WebView webView);
}

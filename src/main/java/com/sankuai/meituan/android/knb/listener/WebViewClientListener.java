/*
 * Callbacks for URL overriding, page start and finish, SSL errors and load errors. They take the
 * same arguments as WebViewClient's counterparts, minus the WebView.
 */
package com.sankuai.meituan.android.knb.listener;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

public interface WebViewClientListener {

    boolean shouldOverrideUrlLoading(String url);

    void onPageStarted(String url, Bitmap favicon);

    void onPageFinished(String url);

    void onReceivedSslError(SslErrorHandler handler, SslError error);

    void onReceivedError(int errorCode, String description, String failingUrl);
}

/*
 * Abstract implementation of WebViewClientListener in which shouldOverrideUrlLoading returns false
 * and every other callback does nothing. Subclasses override only the events they care about.
 */
package com.sankuai.meituan.android.knb.listener;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

public abstract class WebViewClientAdapter implements WebViewClientListener {

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        return false;
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onReceivedSslError(SslErrorHandler handler, SslError error) {
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }
}

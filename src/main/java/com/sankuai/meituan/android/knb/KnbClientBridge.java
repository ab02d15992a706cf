/*
 * Adapts the ClientCallbacks interface onto a KNBWebDelegate host. URL safety and block checks go
 * to static KNBDebugHelper methods, and navigation, page, script and title requests go straight to
 * the host. WebView events are forwarded to the host's webViewClientListener whenever one is set.
 * When the host is a TitansPage, the bridge also drives its loading indicator and mask: loading is
 * shown on page start and hidden on finish, error or SSL error. The host is fixed at construction,
 * but its listener fields are read on every call, so listeners set on it later are still picked
 * up.
 */
package com.sankuai.meituan.android.knb;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.sankuai.meituan.android.knb.client.ClientCallbacks;
import com.sankuai.meituan.android.knb.listener.PageChangeListener;

import java.util.Map;

public final class KnbClientBridge implements ClientCallbacks {
    static {
        com.meituan.android.paladin.b.a("55c6a90e618d525d785f17a8c6e92218");
    }

    /**
     * Receives every callback. Its titleListener and webViewClientListener fields are read at call
     * time and may be null, so each use is guarded.
     */
    private final KNBWebDelegate host;

    public KnbClientBridge(KNBWebDelegate host) {
        this.host = host;
    }

    @Override
    public boolean isSafeUrl(String url) {
        return KNBDebugHelper.isSafeUrl(url);
    }

    @Override
    public boolean isBlockedUrl(String url) {
        return KNBDebugHelper.isBlockedUrl(url);
    }

    @Override
    public void openUri(Uri uri) {
        host.openUri(uri);
    }

    @Override
    public void loadPage(String pageData) {
        host.loadPage(pageData);
    }

    @Override
    public void loadJs(String js) {
        host.onLoadJs(js);
    }

    @Override
    public void setTitle(String title) {
        host.setTitle(title);
    }

    @Override
    public void onTitleChanged(String title) {
        // With no titleListener registered, the title change is dropped.
        if (host.titleListener != null) {
            host.titleListener.onTitleChanged(title);
        }
    }

    @Override
    public void onMaskAction(int action) {
        // Only a TitansPage host has a mask, so for any other host the action is ignored whatever
        // its value.
        if (host instanceof TitansPage) {
            final TitansPage page = (TitansPage) host;
            // 8 hides the mask, any other action shows it
            if (8 == action) {
                page.hideMask();
            } else {
                page.showMask();
            }
        }
    }

    @Override
    public void loadUrl(String originUrl, Map<String, String> additionalHttpHeaders, boolean interceptable) {
        host.loadUrl(originUrl, additionalHttpHeaders, interceptable);
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // With no listener registered, the result is false and the URL is not overridden.
        if (host.webViewClientListener != null) {
            return host.webViewClientListener.shouldOverrideUrlLoading(url);
        }
        return false;
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // Hiding before showing means each page start begins from a hidden indicator, even when an
        // earlier start never reached finish or error.
        hideLoading();
        showLoading();
        if (host.webViewClientListener != null) {
            host.webViewClientListener.onPageStarted(url, favicon);
        }
    }

    @Override
    public void onPageFinished(String url) {
        // Finish, error and SSL error all hide the loading indicator before notifying the
        // listener, so a failed load does not leave it showing.
        hideLoading();
        if (host.webViewClientListener != null) {
            host.webViewClientListener.onPageFinished(url);
        }
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        hideLoading();
        if (host.webViewClientListener != null) {
            host.webViewClientListener.onReceivedError(errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(SslErrorHandler handler, SslError error) {
        hideLoading();
        if (host.webViewClientListener != null) {
            // The SslErrorHandler is passed on unchanged, and the choice to proceed or cancel is
            // left to the listener. With no listener, nothing here calls the handler.
            host.webViewClientListener.onReceivedSslError(handler, error);
        }
    }

    /**
     * Loading UI exists only on TitansPage hosts, so for any other host both helpers do nothing.
     */
    private void hideLoading() {
        if (host instanceof TitansPage) {
            ((TitansPage) host).hideLoading();
        }
    }

    private void showLoading() {
        if (host instanceof TitansPage) {
            ((TitansPage) host).showLoading();
        }
    }

    @Override
    public void onPageChanged(WebView finishedView, String url, boolean onlyHashChanged) {
        // The event reaches only a registered listener that also implements PageChangeListener. A
        // plain WebViewClientListener never receives it.
        if (host.webViewClientListener != null && host.webViewClientListener instanceof PageChangeListener) {
            ((PageChangeListener) (host.webViewClientListener)).onPageChanged(finishedView, url, onlyHashChanged);
        }
    }

}

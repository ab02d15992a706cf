/*
 * Wraps a WebView client so that page subresources can be served from prefetched responses. The
 * first intercepted request of the client's life is taken as the page itself: its URL is logged
 * and handed to WebPrefetcher to start prefetching, and it loads normally. Later requests are
 * answered from WebPrefetcher when it has a matching response. All of this applies only while web
 * prefetch is enabled; navigation, page lifecycle, error and history callbacks go straight to the
 * wrapped client.
 */
package com.dianping.prenetwork.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dianping.prenetwork.Logger;
import com.dianping.titans.client.TitansWebViewClient;
import com.dianping.titans.js.JsHost;
import com.meituan.android.paladin.PaladinResources;

public class PrefetchWebViewClient extends TitansWebViewClient {

  static {
    PaladinResources.register("1767effb8859bf4af0dd5b24d3ed97e2");
  }

  private WebViewClient delegate;
  /**
   * True until the first request is seen while prefetch is enabled. It is never reset, so one
   * instance starts prefetching only once.
   */
  private boolean firstRequest;

  public PrefetchWebViewClient(@NonNull final WebViewClient delegate, JsHost jsHost) {
    super(jsHost);
    this.delegate = delegate;
    firstRequest = true;
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  @Override
  public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
    if (WebSchemeConfigManager.getInstance().isWebPrefetchEnabled()) {
      // Requests seen while prefetch is disabled don't clear the flag, so the first request after
      // it turns on is the one treated as the page.
      if (firstRequest) {
        reportPageStarted(request.getUrl().toString());
        firstRequest = false;
        return super.shouldInterceptRequest(view, request);
      } else {
        // A null result means nothing prefetched matches, and the request falls through to the
        // normal load.
        WebResourceResponse prefetchResponse = WebPrefetcher.getInstance().getPrefetchResponse(request);
        if (prefetchResponse != null) {
          return prefetchResponse;
        }
      }
    }
    return super.shouldInterceptRequest(view, request);
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
    return super.shouldInterceptRequest(view, url);
  }

  @RequiresApi(api = Build.VERSION_CODES.N)
  @Override
  public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
    return delegate.shouldOverrideUrlLoading(view, request);
  }

  @Override
  public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
    delegate.onPageStarted(view, url, favicon);
  }

  @Override
  public void onPageFinished(final WebView view, final String url) {
    delegate.onPageFinished(view, url);
  }

  @RequiresApi(api = Build.VERSION_CODES.M)
  @Override
  public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
    delegate.onReceivedError(view, request, error);
  }

  @Override
  public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
    delegate.onReceivedSslError(view, handler, error);
  }

  @Override
  public void doUpdateVisitedHistory(final WebView view, final String url, final boolean isReload) {
    delegate.doUpdateVisitedHistory(view, url, isReload);
  }

  /**
   * Starts prefetching for the page URL; shouldInterceptRequest calls it for the first request.
   */
  public void reportPageStarted(String url) {
    Logger.log("onPageStarted schemaUrl: " + url);
    WebPrefetcher.getInstance().prefetch(url);
  }

}

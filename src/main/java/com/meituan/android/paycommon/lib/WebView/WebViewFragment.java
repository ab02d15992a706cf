/*
 * Concrete JS-bridge web fragment for pay pages. It supplies the layout, the web view, and the
 * user token, id and location from the shared provider. It keeps link navigation inside the same
 * web view and adds the same common parameters to page URLs that the HTTP interceptor adds to
 * requests. It also exposes back navigation and shows the close button only when the web view has
 * history.
 */
package com.meituan.android.paycommon.lib.WebView;

import android.location.Location;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.meituan.android.paycommon.lib.MTPayHttpRequestInterceptor;
import com.meituan.SafeWebView;
import com.meituan.android.paycommon.lib.R;

public class WebViewFragment extends WebViewFragmentWithJsBridge {

    @Override
    public int getContentLayout() {
        return R.layout.paycommon__web_layout;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true after passing the URL to loadUrl means the link is handled here instead
        // of by the default WebView handling.
        loadUrl(url);
        return true;
    }

    @Override
    public WebView getWebView() {
        // Looked up on each call from the fragment's view, so it requires that view to have been
        // created.
        return (SafeWebView) getView().findViewById(R.id.webview);
    }

    @Override
    public ProgressBar getProgressBar() {
        return null;
    }

    @Override
    public String getToken() {
        return provider.getUserToken();
    }

    @Override
    public String getUid() {
        return provider.getUserId();
    }

    @Override
    public Location getLocation() {
        return provider.getLocation();
    }

    @Override
    public String getPushToken() {
        return null;
    }

    @Override
    public String appendAnalyzeParams(String originUrl) {
        return MTPayHttpRequestInterceptor.appendCommonParams(originUrl, provider);
    }

    public boolean canGoBack() {
        return getWebView() != null && getWebView().canGoBack();
    }

    public void goBack() {
        if (getWebView() != null) {
            getWebView().goBack();
        }
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (closeBtn != null) {
            // Visibility follows back history after each page load: the first page keeps it hidden
            // and later pages show it.
            closeBtn.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
        }
    }
}

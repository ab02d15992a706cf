package com.sankuai.meituan.android.knb;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dianping.titans.ui.ComplexButton;
import com.dianping.titans.ui.TitleBarHost;
import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.ui.TitleBarStyle;
import com.dianping.titans.widget.BaseTitleBar;
import com.sankuai.meituan.android.knb.listener.WebChromeListener;
import com.sankuai.meituan.android.knb.listener.WebViewClientListener;
import com.sankuai.meituan.android.knb.listener.OnAnalyzeParamsListener;

/**
 * What a screen holding a KNB page works it through: the page's listeners, its web view
 * (getWebHandler) and its title bar (getUIManager). The page itself is the delegate, the host
 * of the page's bridge calls.
 */
public class KNBWebCompat {
    private KNBWebDelegate delegate;
    private WebViewClientListener clientListener;
    private final WebHandler webHandler = new WebHandler();
    private final UIManager uiManager = new UIManager();
    private final WebSettings webSettings = new WebSettings();

    /** Makes the page for the fragment that shows it. */
    public void onCreate(Fragment fragment) {
        delegate = new KNBWebDelegate(fragment);
        delegate.webViewClientListener = clientListener;
    }

    /** Makes the page for a screen that holds it itself; the extras name its url ("url"). */
    public void onCreate(android.content.Context context, Bundle extras) {
        delegate = new KNBWebDelegate(extras);
        delegate.webViewClientListener = clientListener;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return delegate.createView(inflater, container);
    }

    /** Loads the url its fragment's arguments name (the "url" argument), once the view exists. */
    public void onActivityCreated(Bundle savedInstanceState) {
        delegate.loadArgumentsUrl();
    }

    /** The page runs from start to stop as it is; the web view itself pauses and resumes. */
    public void onStart() {
    }

    public void onResume() {
        if (delegate.webView != null) {
            delegate.webView.onResume();
        }
    }

    public void onPause() {
        if (delegate.webView != null) {
            delegate.webView.onPause();
        }
    }

    public void onStop() {
    }

    /** Keeps the page's web view state (its history) in the screen's saved state. */
    public void onSaveInstanceState(Bundle outState) {
        if (delegate.webView != null) {
            delegate.webView.saveState(outState);
        }
    }

    /** No bridge call of the page asks for a permission, so none waits for the answer. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void loadUrl(String url) {
        delegate.loadUrl(url);
    }

    public WebSettings getWebSettings() {
        return webSettings;
    }

    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        delegate.onDestroy();
    }

    /** Rewrites each url before the page loads it. */
    public void setOnAnalyzeParamsListener(OnAnalyzeParamsListener listener) {
        delegate.analyzeParamsListener = listener;
    }

    /** A screen may set it before onCreate; the page made there gets it. */
    public void setOnWebViewClientListener(WebViewClientListener listener) {
        clientListener = listener;
        if (delegate != null) {
            delegate.webViewClientListener = listener;
        }
    }

    public void setOnWebChromeClientListener(WebChromeListener listener) {
        delegate.webChromeListener = listener;
    }

    /** Whether pulling the page down reloads it. */
    public void setPullToRefreshEnabled(boolean enabled) {
        delegate.setRefreshEnabled(enabled);
    }

    /** Whether a progress bar shows while a page loads. */
    public void setLoadingEnabled(boolean enabled) {
        delegate.loadingEnabled = enabled;
    }

    public TitleBarHost getTitleBarHost() {
        return delegate.getTitleBarHost();
    }

    public WebView getWebView() {
        return delegate.getWebView();
    }

    /** The back key: back in the page's history, or closes the screen. */
    public void onBackPressed() {
        delegate.onBackPressed();
    }

    public WebHandler getWebHandler() {
        return webHandler;
    }

    public UIManager getUIManager() {
        return uiManager;
    }

    public class WebHandler {
        public void loadUrl(String url) {
            delegate.loadUrl(url);
        }

        /** The url the page shows. */
        public String getUrl() {
            return delegate.getUrl();
        }

        public boolean canGoBack() {
            return delegate.webView != null && delegate.webView.canGoBack();
        }

        public void replaceTitleBar(BaseTitleBar titleBar) {
            delegate.replaceTitleBar(titleBar);
        }

        /** Told of each tap on the back button. */
        public void setBackClickListener(ComplexButton.PerformClickListener listener) {
            delegate.backClickListener = listener;
            delegate.applyTitleBarStyle();
        }
    }

    public class UIManager {
        public void setTitleBarStyle(TitleBarStyle style) {
            delegate.setUIManager(style);
        }

        public void hideTitleBar() {
            delegate.hideTitleBar();
        }
    }

    public class WebSettings {
        /** The title bar from a UI manager: its own title bar in place of the plain one, and its back icon. */
        public void setUIManager(TitansUIManager manager) {
            delegate.setTitansUIManager(manager);
        }
    }
}

// Stand-in for the maker's Efte web container SDK (com.dianping.efte.web.EfteWebFragment): a page
// (the "url" argument, or the "path" page of the app's offline package "unit") in the screen's web
// view, whose calls ("efte://_?method=...") run the app's Efte handlers; their answers go back to
// the page.
package com.dianping.efte.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.dianping.efte.EfteCore;
import com.dianping.efte.js.EfteJsHandler;
import com.dianping.efte.js.EfteJsHandlerFactory;
import com.dianping.efte.pkg.PkgFileManager;

import java.util.ArrayList;
import java.util.List;

public abstract class EfteWebFragment extends Fragment {
    public interface OnWebViewBackStatusChangeListener {
        void onBackStatusChanged(WebView webview, boolean canGoBack);
    }

    public interface JsTypeOfCallback {
        void onDone(boolean hasType);
    }

    protected WebView webView;
    protected String url;
    protected String unit;
    protected String path;
    private OnWebViewBackStatusChangeListener backStatusChangeListener;
    private final List<EfteJsHandler> handlers = new ArrayList<>();

    public abstract int getLayoutId();

    /** The page's web view in the screen's layout. */
    public abstract WebView getWebView(View view);

    protected EfteWebViewClient createWebViewClient() {
        return new EfteWebViewClient(this);
    }

    protected EfteWebChromeClient createWebChromeClient() {
        return new EfteWebChromeClient(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            url = arguments.getString("url");
            unit = arguments.getString("unit");
            path = arguments.getString("path");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        webView = getWebView(view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createWebChromeClient());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadPage();
    }

    /** Loads the page of the "url" argument, or the "path" page of the offline package "unit". */
    public void loadPage() {
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(unit) && getActivity() != null) {
            url = PkgFileManager.instance(getActivity().getApplicationContext()).urlForUnit(unit, path);
        }
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(processUrl(url));
        }
    }

    /** The address to load for a page's url. */
    public String processUrl(String url) {
        return url;
    }

    public void refresh() {
        loadPage();
    }

    public void setTitle(String title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /** Runs a page's call; false when no handler answers its method. */
    public boolean handleJsCall(String callUrl) {
        EfteJsHandler handler = EfteJsHandlerFactory.createEfteJsHandler(getActivity(), this, callUrl);
        if (handler == null) {
            return false;
        }
        handlers.add(handler);
        handler.exec();
        return true;
    }

    /** Opens the link outside the app; false when nothing can open it. */
    public boolean openExternalUrl(String link) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Opens an http link in a new Efte screen. */
    public void openHttpUrlExternalUrl(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(EfteCore.getInstance().efteWebActivityUrlSchema()));
        intent.putExtra("url", link);
        startActivity(intent);
    }

    public boolean isActivated() {
        return getActivity() != null && !getActivity().isFinishing() && isVisible();
    }

    public void setOnWebViewBackStatusChangeListener(OnWebViewBackStatusChangeListener listener) {
        backStatusChangeListener = listener;
    }

    void onHistoryChanged(WebView view) {
        if (backStatusChangeListener != null) {
            backStatusChangeListener.onBackStatusChanged(view, view.canGoBack());
        }
    }

    /** Tells whether the page defines the given script name. */
    public void jsTypeOf(String name, final JsTypeOfCallback callback) {
        if (webView == null) {
            callback.onDone(false);
            return;
        }
        webView.evaluateJavascript("typeof " + name, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                callback.onDone(value != null && !value.contains("undefined"));
            }
        });
    }

    public void injectJS(String js) {
        if (webView != null) {
            webView.loadUrl(js);
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    public String getUrl() {
        return url;
    }

    public String getUnit() {
        return unit;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (EfteJsHandler handler : new ArrayList<>(handlers)) {
            if (handler.onActivityResult(requestCode, resultCode, data)) {
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        for (EfteJsHandler handler : handlers) {
            handler.onDestory();
        }
        handlers.clear();
        super.onDestroy();
    }
}

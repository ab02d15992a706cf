package com.dianping.titans.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.ui.TitleBarHost;
import com.dianping.titans.ui.TitleBarStyle;
import com.dianping.titans.widget.BaseTitleBar;

import org.json.JSONObject;

/**
 * The page a JS handler works for: its web view, its screen and the way back to the page's script.
 */
public interface JsHost {
    Context getContext();

    Activity getActivity();

    WebView getWebView();

    String getUrl();

    void loadUrl(String url);

    /** Runs "javascript:..." in the page. */
    void loadJs(String js);

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    void finish();

    String getPackageName();

    String requestId();

    /** Keeps a handler that waits for activity results or page events. */
    void putJsHandler(JsHandler jsHandler);

    /** The page's latest kept handler of the given method (null when there is none). */
    JsHandler getJsHandler(String method);

    void subscribe(String action, JsHandler jsHandler);

    void unsubscribe(String action);

    void publish(JSONObject event);

    /** What the page set for the screen that opened it (its result). */
    JSONObject getResult();

    void post(Runnable runnable);

    boolean isInWhiteList(String url);

    TitleBarHost getTitleBarHost();

    /** The icons and colours of the page's title bar (the default style unless the host keeps its own). */
    default TitleBarStyle getUIManager() {
        return new TitleBarStyle();
    }

    /** Shows the given bar in place of the page's title bar. */
    void replaceTitleBar(BaseTitleBar titleBar);

    /** The layout that holds the page's web view (a host without one gives the web view itself). */
    default View getLayWeb() {
        return getWebView();
    }

    /** The page's onScroll/offScroll: whether it wants its scroll events; a host that sends none keeps nothing. */
    default void setOnScroll(boolean onScroll) {
    }
}

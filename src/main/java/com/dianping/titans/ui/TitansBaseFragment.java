/*
 * Builds a screen of a swappable title bar above a WebView, sets up the web view's clients and the
 * bridge interface, and then loads the "url" argument once the view exists. Bridge messages arrive
 * off the main thread and are posted to it before handleMessage checks their prefix and passes
 * them to JsEventDispatcher. Handlers answer through loadJs, which also moves to the main thread.
 * Handlers registered through putJsHandler and event subscribers keyed by action live here until
 * onDestroy empties them and unregisters the host. The page changes the bar only through the
 * object getTitleBarHost returns, which acts on whichever bar is current.
 */
package com.dianping.titans.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dianping.titans.client.TitansWebChromeClient;
import com.dianping.titans.client.TitansWebViewClient;
import com.dianping.titans.js.JsEventDispatcher;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.widget.BaseTitleBar;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Titans web container: a WebView showing the "url" argument, whose page calls native methods
 * through the bridge ("js://_?method=...&args=...&callbackId=..." sent to the KNBTitansX
 * interface, through prompt(), or as a navigation), each run by the handler registered for the
 * method in JsEventDispatcher.
 */
public abstract class TitansBaseFragment extends Fragment implements JsHost {
    /** The name page scripts reach the bridge by. */
    public static final String BRIDGE_NAME = "KNBTitansX";
    /**
     * The argument key onViewCreated reads the first page's address from.
     */
    public static final String ARG_URL = "url";

    /**
     * Null before onCreateView and after onDestroy, so every use checks it.
     */
    protected WebView webView;
    protected BaseTitleBar titleBar;
    /**
     * Holds exactly one bar at a time; replaceTitleBar swaps its child.
     */
    private FrameLayout titleBarFrame;
    /**
     * Set by loadUrl even when there is no web view yet, so getUrl can report a page that never
     * loaded.
     */
    protected String url;
    /**
     * Every post goes to the main looper, so queued bridge work and script answers run on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept in registration order; getJsHandler searches from the end, so the newest handler for a
     * method wins.
     */
    private final List<JsHandler> jsHandlers = new ArrayList<>();
    /**
     * One handler per action; subscribing an action again replaces the earlier handler.
     */
    private final Map<String, JsHandler> subscribers = new HashMap<>();

    public abstract boolean isDebug();

    public abstract void share();

    public abstract void ga();

    @Override
    public abstract String requestId();

    public abstract int getWebTimeout();

    @Override
    public abstract boolean isInWhiteList(String url);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        titleBarFrame = new FrameLayout(inflater.getContext());
        layout.addView(titleBarFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The frame must already exist here, because replaceTitleBar returns without adding
        // anything while titleBarFrame is null.
        replaceTitleBar(createTitleBar(inflater.getContext()));
        layout.addView(createWebContent(inflater.getContext()),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Uses the webView field, so createWebContent (or an override of it) must have assigned it
        // before this line runs.
        setupWebView(webView);
        return layout;
    }

    /** The bar the page shows until it sets its own. */
    protected BaseTitleBar createTitleBar(Context context) {
        return new BaseTitleBar(context);
    }

    /** Makes the page's web view (kept in webView) and returns the view that holds it. */
    protected View createWebContent(Context context) {
        // An override that wraps the web view in another layout must still store the WebView
        // itself in this field.
        webView = new WebView(context);
        return webView;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    protected void setupWebView(WebView webView) {
        setupWebSettings(webView.getSettings());
        // Both clients get this fragment as their host.
        webView.setWebViewClient(new TitansWebViewClient(this));
        webView.setWebChromeClient(new TitansWebChromeClient(this));
        // Page scripts reach Bridge.sendMessage under the name KNBTitansX.
        webView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    protected void setupWebSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host is registered with JsEventDispatcher before the first page starts loading.
        JsEventDispatcher.addHost(this);
        Bundle arguments = getArguments();
        String argUrl = arguments == null ? null : arguments.getString(ARG_URL);
        // With no url argument nothing is loaded; a later loadUrl call can still load a page.
        if (!TextUtils.isEmpty(argUrl)) {
            loadUrl(argUrl);
        }
    }

    /** Runs one bridge message from the page (a method it does not know is answered with a fail). */
    public boolean handleMessage(String message) {
        if (TextUtils.isEmpty(message) || !message.startsWith("js://_")) {
            return false;
        }
        // True only when the dispatcher returns a result for the message.
        return JsEventDispatcher.dispatch(this, message) != null;
    }

    private class Bridge {
        @JavascriptInterface
        public void sendMessage(final String message) {
            // Methods annotated with JavascriptInterface are called on a WebView background
            // thread, so the message is queued for the main thread before it is handled.
            post(new Runnable() {
                @Override
                public void run() {
                    handleMessage(message);
                }
            });
        }
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void loadUrl(String url) {
        this.url = url;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /** Runs the script in the page; an answer given off the main thread is run on it. */
    @Override
    public void loadJs(final String js) {
        // Off the main thread the call queues itself; the queued run re-enters loadJs on the main
        // thread and passes this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    loadJs(js);
                }
            });
            return;
        }
        // An empty script, or a destroyed view, is dropped silently.
        if (webView != null && !TextUtils.isEmpty(js)) {
            webView.loadUrl(js);
        }
    }

    public void setTitle(String title) {
        // The title goes to the bar and to the activity, so both agree.
        if (titleBar != null) {
            titleBar.setWebTitle(title);
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    @Override
    public void replaceTitleBar(BaseTitleBar newTitleBar) {
        if (titleBarFrame == null || newTitleBar == null) {
            return;
        }
        // The old bar's title is read before it is removed and copied to the new bar; an empty
        // title is not copied.
        String title = titleBar == null ? null : titleBar.getWebTitle();
        titleBarFrame.removeAllViews();
        titleBarFrame.addView(newTitleBar);
        titleBar = newTitleBar;
        if (!TextUtils.isEmpty(title)) {
            titleBar.setWebTitle(title);
        }
    }

    @Override
    public TitleBarHost getTitleBarHost() {
        // A new object on each call, but every method reads titleBar when it runs, so it follows
        // later replaceTitleBar calls; with no bar, setters do nothing and getters give 0 or null.
        return new ColorTitleBarHost() {
            @Override
            public void setWebTitle(String title) {
                // Goes through setTitle, so the activity's title changes too.
                setTitle(title);
            }

            @Override
            public int getBackgroundColor() {
                return titleBar == null ? 0 : titleBar.getBackgroundColor();
            }

            @Override
            public void setBackgroundColor(int color) {
                if (titleBar != null) {
                    titleBar.setBackgroundColor(color);
                }
            }

            @Override
            public void showTitleBar(boolean show) {
                if (titleBar != null) {
                    titleBar.showTitleBar(show);
                }
            }

            @Override
            public BaseTitleBar.ITitleContent getTitleContentV2() {
                return titleBar == null ? null : titleBar.getTitleContentV2();
            }

            @Override
            public void setTitleContentParams(JSONObject params) {
                if (titleBar != null) {
                    titleBar.setTitleContentParams(params);
                }
            }

            @Override
            public void setProgressColor(int color) {
                if (titleBar != null) {
                    titleBar.setProgressColor(color);
                }
            }

            @Override
            public void showProgressBar(boolean show) {
                if (titleBar != null) {
                    titleBar.showProgressBar(show);
                }
            }

            @Override
            public void setLLButton(String text, String icon, boolean disable, View.OnClickListener listener) {
                if (titleBar != null) {
                    titleBar.setLLButton(text, icon, disable, listener);
                }
            }

            @Override
            public void setLRButton(String text, String icon, boolean disable, View.OnClickListener listener) {
                if (titleBar != null) {
                    titleBar.setLRButton(text, icon, disable, listener);
                }
            }

            @Override
            public void setRLButton(String text, String icon, boolean disable, View.OnClickListener listener) {
                if (titleBar != null) {
                    titleBar.setRLButton(text, icon, disable, listener);
                }
            }

            @Override
            public void setRRButton(String text, String icon, boolean disable, View.OnClickListener listener) {
                if (titleBar != null) {
                    titleBar.setRRButton(text, icon, disable, listener);
                }
            }

            @Override
            public void setLLButton(Bitmap icon, View.OnClickListener listener) {
                if (titleBar != null) {
                    titleBar.setLLButton(icon, listener);
                }
            }

            @Override
            public void setLRButton(Bitmap icon, View.OnClickListener listener) {
                if (titleBar != null) {
                    titleBar.setLRButton(icon, listener);
                }
            }

            @Override
            public void setRLButton(Bitmap icon, View.OnClickListener listener) {
                if (titleBar != null) {
                    titleBar.setRLButton(icon, listener);
                }
            }

            @Override
            public void setRRButton(Bitmap icon, View.OnClickListener listener) {
                if (titleBar != null) {
                    titleBar.setRRButton(icon, listener);
                }
            }
        };
    }

    /** Goes back in the page's history, or closes the screen when there is none. */
    public void goBack() {
        // With no history left, back closes the whole activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public String getPackageName() {
        Context context = getContext();
        return context == null ? null : context.getPackageName();
    }

    @Override
    public void putJsHandler(JsHandler jsHandler) {
        // Null and an already-listed handler (by equals) are ignored, so a handler is kept once.
        if (jsHandler != null && !jsHandlers.contains(jsHandler)) {
            jsHandlers.add(jsHandler);
        }
    }

    @Override
    public JsHandler getJsHandler(String method) {
        // Searching newest first: if handlers A and then B both name "share", B is returned; a
        // null method, or a handler with no jsBean, never matches.
        for (int i = jsHandlers.size() - 1; i >= 0; i--) {
            JsHandler handler = jsHandlers.get(i);
            if (handler.jsBean() != null && method != null && method.equals(handler.jsBean().methodName)) {
                return handler;
            }
        }
        return null;
    }

    public void resetJsHandler() {
        // Each handler gets onDestroy before the list is cleared.
        for (JsHandler jsHandler : jsHandlers) {
            jsHandler.onDestroy();
        }
        jsHandlers.clear();
    }

    @Override
    public void subscribe(String action, JsHandler jsHandler) {
        subscribers.put(action, jsHandler);
    }

    @Override
    public void unsubscribe(String action) {
        subscribers.remove(action);
    }

    /** Hands an event to the handler subscribed to its "action". */
    @Override
    public void publish(JSONObject event) {
        if (event == null) {
            return;
        }
        // An event with no "action" looks up the empty string, which matches only a handler
        // subscribed under "".
        JsHandler subscriber = subscribers.get(event.optString("action"));
        if (subscriber != null) {
            subscriber.jsCallback(event);
        }
    }

    @Override
    public JSONObject getResult() {
        // the "extra" the opener handed this screen (openScheme / popToScheme put it there)
        Activity activity = getActivity();
        // Missing activity, intent or extra gives null, as does text that is not a JSON object.
        String extra = activity == null || activity.getIntent() == null ? null
                : activity.getIntent().getStringExtra("extra");
        if (TextUtils.isEmpty(extra)) {
            return null;
        }
        try {
            return new JSONObject(extra);
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    @Override
    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Iterates over a copy so a handler that registers another handler during its callback
        // does not change the list being walked.
        for (JsHandler jsHandler : new ArrayList<>(jsHandlers)) {
            jsHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: leave the dispatcher, destroy and drop handlers, drop subscribers, then
        // destroy the web view and null it so later loadUrl and loadJs calls skip it.
        JsEventDispatcher.removeHost(this);
        resetJsHandler();
        subscribers.clear();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}

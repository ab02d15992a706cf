/*
 * Runs a page inside a screen's own layout and serves the page's bridge calls through one Host
 * object. Initialisation turns on JavaScript and DOM storage, adds the container's user-agent
 * token, and sets a TitansWebViewClient built on the host. It also adds a "KNBTitansX" JavaScript
 * interface whose messages move to the UI thread before they reach JsEventDispatcher. The host is
 * registered with the dispatcher when the view is built and removed in destroy(). destroy() also
 * tells every handler the host still holds and then empties its list. The host keeps the handler
 * list and the action subscriptions for the view's whole life.
 */
package com.sankuai.meituan.android.knb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dianping.titans.client.TitansWebViewClient;
import com.dianping.titans.js.JsEventDispatcher;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.ui.TitleBarHost;
import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.titansadapter.TitansWebManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A web view placed in a screen's own layout that runs its page's bridge calls itself (through the
 * "KNBTitansX" interface, or "js://_" navigations); it has no title bar of its own.
 */
public class TitansXWebView extends WebView {
    /**
     * The web view client, the dispatcher and the JavaScript interface all get this same instance,
     * so they share its handlers and subscriptions.
     */
    private final Host host = new Host();

    public TitansXWebView(Context context) {
        super(context);
        init();
    }

    public TitansXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors run this once, after super() has set up the settings.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // The token is added only when it is missing, so the agent string carries it just once, as
        // "<default agent> <token>".
        if (!getSettings().getUserAgentString().contains(TitansWebManager.ua())) {
            getSettings().setUserAgentString(getSettings().getUserAgentString() + " " + TitansWebManager.ua());
        }
        setWebViewClient(new TitansWebViewClient(host));
        // Methods of a JavaScript interface run off the main thread, so sendMessage only posts the
        // work to the view's UI thread.
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void sendMessage(final String message) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null && message.startsWith("js://_")) {
                            JsEventDispatcher.dispatch(host, message);
                        }
                    }
                });
            }
        }, "KNBTitansX");
        // Paired with removeHost in destroy(); a view that is never destroyed stays registered.
        JsEventDispatcher.addHost(host);
    }

    public void loadPage(String url) {
        loadUrl(url);
    }

    /** Ends the page: its handlers are told, and the view is destroyed. */
    public void release() {
        destroy();
    }

    @Override
    public void destroy() {
        // The host is unregistered before its handlers hear onDestroy, the list is emptied and the
        // WebView itself is torn down last.
        JsEventDispatcher.removeHost(host);
        for (JsHandler handler : host.handlers) {
            handler.onDestroy();
        }
        host.handlers.clear();
        super.destroy();
    }

    /** The page's side of the bridge. */
    private class Host implements JsHost {
        /**
         * Kept in the order handlers were added, with no duplicates; destroy() walks it directly.
         */
        final List<JsHandler> handlers = new ArrayList<>();
        /**
         * One handler per action; a later subscribe for the same action replaces the earlier one.
         */
        private final Map<String, JsHandler> subscribers = new HashMap<>();

        @Override
        public Context getContext() {
            return TitansXWebView.this.getContext();
        }

        @Override
        public Activity getActivity() {
            // This is null when the view was built with a context other than an Activity; then
            // startActivityForResult and finish do nothing.
            return getContext() instanceof Activity ? (Activity) getContext() : null;
        }

        @Override
        public WebView getWebView() {
            return TitansXWebView.this;
        }

        @Override
        public String getUrl() {
            return TitansXWebView.this.getUrl();
        }

        @Override
        public void loadUrl(String url) {
            TitansXWebView.this.loadUrl(url);
        }

        @Override
        public void loadJs(String js) {
            TitansXWebView.this.loadUrl(js);
        }

        @Override
        public void startActivity(Intent intent) {
            getContext().startActivity(intent);
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            if (getActivity() != null) {
                getActivity().startActivityForResult(intent, requestCode);
            }
        }

        @Override
        public void finish() {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public String getPackageName() {
            return getContext().getPackageName();
        }

        @Override
        public String requestId() {
            return "";
        }

        @Override
        public void putJsHandler(JsHandler jsHandler) {
            // A null handler is ignored, as is one already in the list by equals().
            if (jsHandler != null && !handlers.contains(jsHandler)) {
                handlers.add(jsHandler);
            }
        }

        @Override
        public JsHandler getJsHandler(String method) {
            // The search runs from the newest handler back, so when two share a methodName, the
            // one added later answers. For example, with [A, B] both for "share", B is returned.
            for (int i = handlers.size() - 1; i >= 0; i--) {
                JsHandler handler = handlers.get(i);
                if (handler.jsBean() != null && method != null && method.equals(handler.jsBean().methodName)) {
                    return handler;
                }
            }
            return null;
        }

        @Override
        public void subscribe(String action, JsHandler jsHandler) {
            subscribers.put(action, jsHandler);
        }

        @Override
        public void unsubscribe(String action) {
            subscribers.remove(action);
        }

        @Override
        public void publish(JSONObject event) {
            // The event is matched by its "action" field. A null event, or an action nobody
            // subscribed to, is dropped.
            JsHandler subscriber = event == null ? null : subscribers.get(event.optString("action"));
            if (subscriber != null) {
                subscriber.jsCallback(event);
            }
        }

        @Override
        public JSONObject getResult() {
            return null;
        }

        @Override
        public void post(Runnable runnable) {
            TitansXWebView.this.post(runnable);
        }

        @Override
        public boolean isInWhiteList(String url) {
            return TitansWebManager.isInWhiteList(url);
        }

        /** The view has no title bar. */
        @Override
        public TitleBarHost getTitleBarHost() {
            return null;
        }

        /**
         * Does nothing with the bar it is given.
         */
        @Override
        public void replaceTitleBar(BaseTitleBar titleBar) {
        }
    }
}

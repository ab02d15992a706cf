package com.sankuai.android.webview;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the web container's JS bridge (com.sankuai.android.webview), which cannot be had:
 * the page calls a native handler by name through window.WebViewJavascriptBridge.send(name, data,
 * callbackId); the handler's answer, and calls from native code (callHandler), go back to the page
 * through window.WebViewJavascriptBridge._handleMessageFromNative(message).
 */
public class WebViewJavascriptBridge {

    public interface WVJBHandler {
        void handle(String data, WVJBResponseCallback jsCallback);
    }

    public interface WVJBResponseCallback {
        void callback(String data);
    }

    private final WebView webView;
    private final Map<String, WVJBHandler> handlers = new HashMap<String, WVJBHandler>();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebViewJavascriptBridge(WebView webView) {
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "WebViewJavascriptBridge");
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** Runs the handler the page names, on the page's view thread; false when there is none. */
    @JavascriptInterface
    public boolean send(final String handlerName, final String data, final String callbackId) {
        final WVJBHandler handler = handlers.get(handlerName);
        if (handler == null) {
            return false;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                handler.handle(data, callbackId == null ? null : new WVJBResponseCallback() {
                    @Override
                    public void callback(String answer) {
                        dispatch(message("responseId", callbackId, "responseData", answer));
                    }
                });
            }
        });
        return true;
    }

    public void callHandler(String handlerName, String data) {
        dispatch(message("handlerName", handlerName, "data", data));
    }

    private static JSONObject message(String k1, String v1, String k2, String v2) {
        JSONObject message = new JSONObject();
        try {
            message.put(k1, v1);
            message.put(k2, v2);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return message;
    }

    private void dispatch(JSONObject message) {
        webView.loadUrl("javascript:window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(message.toString()) + ");");
    }
}

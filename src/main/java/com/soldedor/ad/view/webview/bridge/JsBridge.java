/*
 * Sends messages from Java into a page in a WebView. Each call becomes a string map holding data,
 * an optional handler name and an optional callback id. The map is serialized to JSON and passed
 * to a JavaScript function through a javascript: URL. Callbacks are kept in a map keyed by that
 * id.
 */
package com.soldedor.ad.view.webview.bridge;

import android.text.TextUtils;
import android.webkit.WebView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsBridge {

    WebView webView;
    Map<String, ResponseCallback> callbacks;
    long callbackCounter;

    public interface ResponseCallback {
    }

    private void send(String data, ResponseCallback callback, String handleName) {
        Map<String, String> message = new HashMap<>();
        // Empty or null data is sent as the literal string "data".
        message.put("data", TextUtils.isEmpty(data) ? "data" : data);

        if (callback != null && callbacks != null) {
            // Ids count up from the shared counter: java_cb_1, java_cb_2, and so on. No id is sent
            // when the callback map is null.
            String callbackId = "java_cb_" + (++callbackCounter);
            callbacks.put(callbackId, callback);
            message.put("callbackId", callbackId);

        }
        if (handleName != null) {
            message.put("handlerName", handleName);
        }

        dispatchMessage(message);
    }

    private void dispatchMessage(Map<String, String> message) {
        String messageJSON = new JSONObject(message).toString();

        String javascriptCommand =
                String.format("nvmidas._handleMessageFromJava(%s);", messageJSON);

        if (webView != null) {
            evaluateJavascript(webView, javascriptCommand);
        }
    }

    public void callHandler(String handleName, String data, ResponseCallback callback) {
        send(data, callback, handleName);
    }

    public static void evaluateJavascript(WebView webView, String uriEncodedJS) {
        if (webView != null && !TextUtils.isEmpty(uriEncodedJS)) {
            try {
                // URLEncoder writes spaces as "+", which a javascript: URL keeps as plus signs, so
                // they become %20 to decode back to spaces. Any exception from loading is ignored.
                webView.loadUrl("javascript:" + URLEncoder.encode(uriEncodedJS).replace("+", "%20"));
            } catch (Exception e) {

            }
        }
    }
}

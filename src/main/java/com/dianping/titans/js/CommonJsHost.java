package com.dianping.titans.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.dianping.titans.js.jshandler.CaptureJsHandler;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.ui.TitleBarHost;
import com.dianping.titans.widget.BaseTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A host for bridge calls made from native code on a screen, with no web page: handlers see the
 * screen, and what they would send back to a page goes to the BridgeManager that runs them.
 */
public abstract class CommonJsHost implements JsHost {

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, JsHandler> subscribers = new HashMap<>();
    BridgeManager bridge;

    public CommonJsHost(Activity activity) {
        this.activity = activity;
    }

    /** Captures what the screen shows for the capture bridge method. */
    public abstract void getCapture(String url, CaptureJsHandler.BitmapCallbackListener listener);

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public WebView getWebView() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void loadUrl(String url) {
    }

    @Override
    public void loadJs(String js) {
        if (bridge != null) {
            bridge.onLoadJs(js);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        activity.finish();
    }

    @Override
    public String getPackageName() {
        return activity.getPackageName();
    }

    @Override
    public String requestId() {
        return null;
    }

    @Override
    public void putJsHandler(JsHandler jsHandler) {
    }

    /** This host keeps no handlers. */
    @Override
    public JsHandler getJsHandler(String method) {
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
        JsHandler subscriber = event == null ? null : subscribers.get(event.optString("action"));
        if (subscriber != null) {
            subscriber.jsCallback(event);
        }
    }

    /** Sends the event of the given action (e.g. "foreground") to the call that subscribed to it. */
    public void publish(String action) {
        JSONObject event = new JSONObject();
        try {
            event.put("action", action);
        } catch (JSONException ignored) {
        }
        publish(event);
    }

    @Override
    public JSONObject getResult() {
        return null;
    }

    @Override
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /** Native callers are trusted. */
    @Override
    public boolean isInWhiteList(String url) {
        return true;
    }

    @Override
    public TitleBarHost getTitleBarHost() {
        return null;
    }

    @Override
    public void replaceTitleBar(BaseTitleBar titleBar) {
    }
}

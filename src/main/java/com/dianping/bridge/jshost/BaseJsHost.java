/*
 * Serves as a default host for a JavaScript bridge, keeping handlers by callback id, action
 * subscribers by action name and native callbacks by name, each in a HashMap owned by one host
 * instance. Scripts go out through loadJs, which runs them in the held WebView and, for window
 * calls, also hands the embedded JSON to a matching native callback. Activity results and destroy
 * events fan out to the stored handlers. Most UI and environment methods are empty defaults for
 * subclasses to override. register must be paired with unregister so the dispatcher stops seeing
 * the host.
 */
package com.dianping.bridge.jshost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.bridge.callback.JsCallbackApi;
import com.dianping.titans.js.JsEventDispatcher;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.CaptureJsHandler;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.ui.TitleBarHost;
import com.dianping.titans.widget.BaseTitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsHost implements JsHost {
    protected Context context;
    /**
     * Native callbacks keyed by the name loadJs pulls out of a window script; a second addCallback
     * with the same key replaces the first.
     */
    private HashMap<String, JsCallbackApi> callbacks = new HashMap<>();
    protected final HashMap<String, JsHandler> actionHandlers = new HashMap<>();
    /**
     * Handlers keyed by their bean's callbackId, so a handler put with an id already in use
     * replaces the older one.
     */
    protected final Map<String, JsHandler> jsHandlers = new HashMap<>();

    /**
     * Package-private and never assigned in this class, so it stays null unless code in the same
     * package sets it; getWebView returns it as is.
     */
    WebView webView;

    static {
        com.meituan.android.paladin.b.a("4d9e7ab1997e3e0ef0488c13ae82ed05");
    }

    public BaseJsHost() {
    }

    public BaseJsHost(Context context) {
        this.context = context;
    }

    /**
     * Adds this host to the shared dispatcher; call unregister when the host goes away so the
     * dispatcher drops it again.
     */
    public void register() {
        JsEventDispatcher.addHost(this);
    }

    public void unregister() {
        JsEventDispatcher.removeHost(this);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void addCallback(String key, JsCallbackApi jsCallbackApi) {
        this.callbacks.put(key, jsCallbackApi);
    }

    /**
     * Handlers stored under a null or empty callbackId are skipped; the rest get the result in
     * HashMap order, which is unspecified.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (Map.Entry<String, JsHandler> jsHandlerEntry : this.jsHandlers.entrySet()) {
            if (TextUtils.isEmpty(jsHandlerEntry.getKey())) {
                continue;
            }
            jsHandlerEntry.getValue().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uses the same skip rule as dispatchActivityResult: only handlers with a non-empty callbackId
     * receive onDestroy.
     */
    public void dispatchDestroy() {
        for (Map.Entry<String, JsHandler> jsHandlerEntry : this.jsHandlers.entrySet()) {
            if (TextUtils.isEmpty(jsHandlerEntry.getKey())) {
                continue;
            }
            jsHandlerEntry.getValue().onDestroy();
        }
    }

    /**
     * Draws the decor view into an RGB_565 bitmap of the view's current size; with no activity or
     * window it returns a 1x1 ALPHA_8 bitmap instead, so callers get a bitmap rather than null.
     */
    public static Bitmap captureWindow(Activity activity) {
        Bitmap bitmap;
        if (activity != null && activity.getWindow() != null) {
            View view = activity.getWindow().getDecorView();
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        }

        return bitmap;
    }

    @Override
    public void startActivity(Intent intent) {
        if (this.context != null) {
            this.context.startActivity(intent);
        }
    }

    /**
     * A result can only come back when the context is an Activity; otherwise the intent starts
     * without a request code and no result is delivered.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (this.context instanceof Activity) {
            ((Activity) this.context).startActivityForResult(intent, requestCode);
        } else {
            this.startActivity(intent);
        }
    }

    @Override
    public void finish() {
        if (this.getActivity() != null) {
            this.getActivity().finish();
        }
    }

    @Override
    public void loadJs(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A null webView only skips running the script; the callback forwarding below still
        // happens.
        if (webView != null) {
            // evaluateJavascript exists from KitKat on and takes bare script, so the javascript:
            // prefix is stripped first; any throwable there, and older releases, fall back to
            // loading the full URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String script = url.startsWith("javascript:") ? url.substring("javascript:".length()) : url;
                try {
                    webView.evaluateJavascript(script, null);
                } catch (Throwable e) {
                    webView.loadUrl(url);
                }
            } else {
                webView.loadUrl(url);
            }
        }

        // Forward window callbacks to the native callback registered under the first quoted name
        if (url.startsWith("javascript:window")) {
            // For javascript:window.f('cb', {"a":1}), splitting on single quotes gives three
            // pieces whose second is cb, so the name is cb; the data runs from the first { to the
            // last }, giving {"a":1}.
            String callbackName = "";
            if (url.contains("'")) {
                String[] temp = url.split("'");
                if (temp.length > 1) {
                    callbackName = temp[1];
                }
            }
            String data = "";
            if (url.contains("{") && url.contains("}")) {
                data = url.substring(url.indexOf("{"), url.lastIndexOf("}") + 1);
            }
            if (!TextUtils.isEmpty(callbackName) && !TextUtils.isEmpty(data)) {
                JSONObject ret = new JSONObject();
                try {
                    // Unparseable data leaves ret as an empty object, and the callback still runs
                    // with it.
                    ret = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Nothing is forwarded when no callback was registered under this name through
                // addCallback.
                JsCallbackApi jsCallbackApi = callbacks.get(callbackName);
                if (jsCallbackApi != null) {
                    jsCallbackApi.handleResult(ret, callbackName);
                }
            }
        }
    }

    @Override
    public void post(final Runnable r) {
        if (r != null) {
            r.run();
        }
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public void putJsHandler(JsHandler jsHandler) {
        // Expects jsBean() to be non-null, since its callbackId becomes the map key.
        this.jsHandlers.put(jsHandler.jsBean().callbackId, jsHandler);
    }

    @Override
    public JsHandler getJsHandler(String method) {
        // Linear scan by methodName; if several handlers share a method name, which one is
        // returned depends on HashMap order.
        for (JsHandler handler : jsHandlers.values()) {
            if (handler.jsBean() != null && method != null && method.equals(handler.jsBean().methodName)) {
                return handler;
            }
        }
        return null;
    }

    @Override
    public void subscribe(String action, JsHandler handler) {
        this.actionHandlers.put(action, handler);
    }

    @Override
    public void unsubscribe(String action) {
        this.actionHandlers.remove(action);
    }

    @Override
    public void publish(JSONObject msg) {
        // Marks the caller's own message object with status action before delivery; a failed put
        // is ignored and delivery goes on.
        try {
            msg.put("status", "action");
        } catch (JSONException ignored) {
        }

        // optString yields an empty string when action is absent, so such a message only reaches a
        // handler subscribed under an empty action.
        JsHandler handler = this.actionHandlers.get(msg.optString("action"));
        if (handler != null) {
            handler.jsCallback(msg);
        }

    }

    public void goBack() {
        this.finish();
    }

    @Override
    public Activity getActivity() {
        // Null whenever the context is not an Activity, which turns finish and goBack into no-ops
        // and makes isActivated false for such contexts.
        return this.context instanceof Activity ? (Activity) this.context : null;
    }

    public boolean isActivated() {
        return this.getActivity() != null && !this.getActivity().isFinishing();
    }

    public void getCapture(String taskId, CaptureJsHandler.BitmapCallbackListener listener) {
        try {
            // Non-Activity contexts get no listener call at all; an OutOfMemoryError while
            // allocating or drawing the bitmap is reported through onBitmapFailed.
            if (this.context instanceof Activity) {
                Bitmap bitmap = captureWindow((Activity) this.context);
                listener.onBitmapReady(bitmap, Bitmap.CompressFormat.JPEG);
            }
        } catch (OutOfMemoryError e) {
            listener.onBitmapFailed();
        }
    }

    /**
     * Most methods from here return null, empty values or false, or do nothing; TitleBarJsHost
     * overrides the URL, title and UI ones.
     */
    @Override
    public JSONObject getResult() {
        return null;
    }

    public JSONObject getWebViewEnv() {
        return new JSONObject();
    }

    public void setUrl(String url) {

    }

    @Override
    public String getUrl() {
        return "";
    }

    public void setBackgroundColor(int color) {

    }

    public LinearLayout getLayWeb() {
        return null;
    }

    public FrameLayout getLayVideo() {
        return null;
    }

    public void setTitle(String title) {

    }

    public void onWebViewTitleReceived(String title) {

    }

    @Override
    public TitleBarHost getTitleBarHost() {
        return null;
    }

    @Override
    public void replaceTitleBar(BaseTitleBar titleBar) {

    }

    public void setUIManager(TitansUIManager uiManager) {

    }

    public TitansUIManager getUIManager() {
        return null;
    }

    public void showMask() {

    }

    public void hiddenWindow() {

    }

    public void share() {

    }

    public void resetJsHandler() {

    }

    public boolean isDebug() {
        return false;
    }

    @Override
    public boolean isInWhiteList(String param) {
        return true;
    }

    public boolean isShowTitlebarOnReceivedError() {
        return false;
    }

    @Override
    public String getPackageName() {
        return "";
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    public TextView getTvUrl() {
        return null;
    }

    public String getVersionName() {
        return "";
    }

    @Override
    public String requestId() {
        return "";
    }

    @Override
    public void loadUrl(String url) {

    }

    public void loadUrl(String url, Map<String, String> params, boolean needCookie) {

    }
}

package com.dianping.titans.js;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titansadapter.AbstractJSBPerformer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs bridge methods from native code: each call goes to its method's handler on the host, and
 * the result the handler sends back goes to the callback (failCallback when its status is
 * "fail", successCallback otherwise).
 */
public class BridgeManager {

    private final JsHost host;
    private final JsCallback<JSONObject> callback;
    private final List<JsHandler> handlers = new ArrayList<>();

    public BridgeManager(JsHost host, JsCallback<JSONObject> callback) {
        this.host = host;
        this.callback = callback;
        if (host instanceof CommonJsHost) {
            ((CommonJsHost) host).bridge = this;
        }
    }

    /** The app's performer of the delegated bridge methods; null before the app sets one. */
    public static AbstractJSBPerformer getJSBPerformer() {
        return JsServiceHolder.instance();
    }

    public void invoke(String method, String args, String callbackId) {
        String message = new Uri.Builder().scheme("js").authority("_")
                .appendQueryParameter("method", method)
                .appendQueryParameter("args", args)
                .appendQueryParameter("callbackId", callbackId)
                .build().toString();
        JsHandler handler = JsEventDispatcher.create(host, message);
        if (handler == null) {
            callback.failCallback(error("no handler for " + method));
            return;
        }
        handlers.add(handler);
        handler.doExec();
    }

    /** A handler's answer, in the form a page would get it: "...callback('id', {result})". */
    void onLoadJs(String js) {
        int start = js.indexOf('{');
        int end = js.lastIndexOf('}');
        if (start < 0 || end < start) {
            return;
        }
        try {
            JSONObject result = new JSONObject(js.substring(start, end + 1));
            if (BaseJsHandler.STATUS_FAIL.equals(result.optString("status"))) {
                callback.failCallback(result);
            } else {
                callback.successCallback(result);
            }
        } catch (JSONException e) {
            callback.failCallback(error("bad result"));
        }
    }

    private static JSONObject error(String message) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", BaseJsHandler.STATUS_FAIL);
            result.put("errorMsg", TextUtils.isEmpty(message) ? "" : message);
        } catch (JSONException ignored) {
        }
        return result;
    }

    /** Hands the screen's activity result to the calls still open. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (JsHandler handler : new ArrayList<>(handlers)) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Hands the screen's permission answer to the calls still open. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (JsHandler handler : new ArrayList<>(handlers)) {
            if (handler instanceof BaseJsHandler) {
                ((BaseJsHandler) handler).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /** Ends the calls still open. */
    public void destory() {
        for (JsHandler handler : handlers) {
            handler.onDestroy();
        }
        handlers.clear();
        if (host instanceof CommonJsHost && ((CommonJsHost) host).bridge == this) {
            ((CommonJsHost) host).bridge = null;
        }
    }
}

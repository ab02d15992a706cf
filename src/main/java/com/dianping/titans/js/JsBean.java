package com.dianping.titans.js;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call from a page: "js://_?method=NAME&args=JSON&callbackId=ID", as the bridge hands it on.
 */
public class JsBean {
    public String url;
    public String methodName;
    public String args;
    public JSONObject argsJson;
    public String callbackId;

    /** Reads a bridge message; null when it is no call (no method). */
    public static JsBean parse(String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        Uri uri = Uri.parse(message);
        JsBean bean = new JsBean();
        bean.url = message;
        bean.methodName = uri.getQueryParameter("method");
        if (TextUtils.isEmpty(bean.methodName)) {
            return null;
        }
        bean.args = uri.getQueryParameter("args");
        bean.callbackId = uri.getQueryParameter("callbackId");
        try {
            bean.argsJson = TextUtils.isEmpty(bean.args) ? new JSONObject() : new JSONObject(bean.args);
        } catch (JSONException e) {
            bean.argsJson = new JSONObject();
        }
        return bean;
    }
}

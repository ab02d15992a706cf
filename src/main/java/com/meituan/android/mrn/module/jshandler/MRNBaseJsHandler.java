/*
 * Gives JS bridge handlers shared helpers: reading the "params" object from the call's argument
 * JSON, reaching the host's activity and web layout with a null check on the host, and turning a
 * throwable into an error callback built from its message.
 */
package com.meituan.android.mrn.module.jshandler;

import android.app.Activity;
import android.view.View;

import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.BaseJsHandler;

import org.json.JSONObject;

public abstract class MRNBaseJsHandler extends BaseJsHandler{

    protected static final String DATA = "data";

    /**
     * Returns null when argsJson has no "params" key or its value is not a JSON object, so callers
     * must check the result.
     */
    protected JSONObject getParamJSONObject() {
        return mJsBean.argsJson.optJSONObject("params");
    }

    protected Activity getCurrentActivity() {
        final JsHost host = jsHost();
        return host == null ? null : host.getActivity();
    }

    public View getView() {
        final JsHost host = jsHost();
        return host == null ? null : host.getLayWeb();
    }

    protected void jsCallbackError(int code, Throwable throwable) {
        jsCallbackError(code, throwable != null ? throwable.getMessage() : null);
    }

    protected void jsCallbackError(Throwable throwable) {
        jsCallbackErrorMsg(throwable != null ? throwable.getMessage():null);
    }


}

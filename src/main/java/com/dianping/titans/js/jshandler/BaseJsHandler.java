package com.dianping.titans.js.jshandler;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.dianping.titans.js.JsBean;
import com.dianping.titans.js.JsHost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of the bridge's native methods: it holds the call (JsBean) and the page (JsHost), and
 * answers the page's callback with a JSON result through window.DPApp.callback(callbackId, result).
 */
public abstract class BaseJsHandler implements JsHandler {
    /** The answer status a page reads. */
    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_FAIL = "fail";
    /** Answered when the page may not call the method. */
    public static final int ERROR_CODE_UNAUTHORIZED = -401;
    /** Answered when the app does not support the method. */
    public static final int ERROR_CODE_NOT_SUPPORTED = -404;

    protected JsHost mJsHost;
    protected JsBean mJsBean;
    protected JsHandlerVerifyStrategy jsHandlerVerifyStrategy;
    protected StatsReporter jsHandlerReportStrategy;

    @Override
    public void setJsHost(JsHost jsHost) {
        mJsHost = jsHost;
    }

    @Override
    public void setJsBean(JsBean jsBean) {
        mJsBean = jsBean;
    }

    @Override
    public JsHost jsHost() {
        return mJsHost;
    }

    @Override
    public JsBean jsBean() {
        return mJsBean;
    }

    @Override
    public void setJsHandlerVerifyStrategy(JsHandlerVerifyStrategy strategy) {
        jsHandlerVerifyStrategy = strategy;
    }

    @Override
    public void setJsHandlerReportStrategy(StatsReporter reporter) {
        jsHandlerReportStrategy = reporter;
    }

    /** The version of the method's answer format a page is told. */
    protected String getApiVersion() {
        return "1.0.0";
    }

    protected boolean isPermissionGranted(Context context, String permission) {
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The handler's signature, which a handler registered by another module gives; none by default. */
    public String getSignature() {
        return null;
    }

    /** 0: the page must be verified first; 1: any page may call it. */
    public int jsHandlerType() {
        return 0;
    }

    public boolean isApiSupported() {
        return true;
    }

    @Override
    public void doExec() {
        if (!isApiSupported()) {
            jsCallbackError(ERROR_CODE_NOT_SUPPORTED, "not supported: " + (mJsBean == null ? "" : mJsBean.methodName));
            return;
        }
        if (jsHandlerType() != 1 && jsHandlerVerifyStrategy != null && !jsHandlerVerifyStrategy.verify(this)) {
            jsCallbackError(ERROR_CODE_UNAUTHORIZED, "unauthorized");
            return;
        }
        exec();
    }

    public void jsCallback() {
        jsCallback(new JSONObject());
    }

    public void jsCallback(String result) {
        try {
            jsCallback(TextUtils.isEmpty(result) ? new JSONObject() : new JSONObject(result));
        } catch (JSONException e) {
            jsCallbackError(-1, "bad result");
        }
    }

    @Override
    public void jsCallback(JSONObject result) {
        if (result == null) {
            result = new JSONObject();
        }
        try {
            if (!result.has("status")) {
                result.put("status", STATUS_SUCCESS);
            }
        } catch (JSONException ignored) {
        }
        if (jsHandlerReportStrategy != null) {
            jsHandlerReportStrategy.record(this, result);
        }
        if (mJsHost == null || mJsBean == null || TextUtils.isEmpty(mJsBean.callbackId)) {
            return;
        }
        mJsHost.loadJs("javascript:window.DPApp && window.DPApp.callback && window.DPApp.callback('"
                + mJsBean.callbackId + "'," + result + ")");
    }

    public void jsCallbackError(int code, String msg) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", STATUS_FAIL);
            result.put("errorCode", code);
            result.put("errorMsg", msg);
        } catch (JSONException ignored) {
        }
        jsCallback(result);
    }

    public void jsCallbackErrorMsg(String msg) {
        jsCallbackError(-1, msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The answer to a permission request the handler made for its screen. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onDestroy() {
    }
}

package com.dianping.titansadapter;

import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titans.js.JsBridgeResult;

import org.json.JSONObject;

/**
 * The app's answers to the delegated bridge methods (the TitansHandler ones and the performer-run
 * ones); JsServiceHolder keeps the one the app set up.
 */
public abstract class AbstractJSBPerformer implements TitansHandler {
    /** Whether any page may call the method of the given feature id without verification. */
    public boolean isEnabled(int feature) {
        return false;
    }

    /** Whether the performer runs the given performer method id (onPerform). */
    public boolean isPerformerApiSupported(int apiType) {
        return false;
    }

    public void onPerform(int jsbType, JSONObject jsArgs, IJSHandlerDelegate<JsBridgeResult> jsHandlerDelegate) {
        JsBridgeResult result = new JsBridgeResult();
        result.errorMsg = "not supported";
        jsHandlerDelegate.failCallback(result);
    }
}

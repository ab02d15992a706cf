package com.dianping.titansadapter;

import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titans.js.JsBridgeResult;
import com.dianping.titansmodel.TTCityInfo;
import com.dianping.titansmodel.TTFingerprint;
import com.dianping.titansmodel.apimodel.GetFingerprintTitans;

import org.json.JSONObject;

/**
 * The app's answers to the delegated bridge methods (city, fingerprint and the performer-run
 * ones); JsServiceHolder keeps the one the app set up.
 */
public abstract class AbstractJSBPerformer {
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

    public abstract void getCityInfo(IJSHandlerDelegate<TTCityInfo> delegate);

    public abstract void getFingerprint(GetFingerprintTitans getFingerprintTitans, IJSHandlerDelegate<TTFingerprint> delegate);
}

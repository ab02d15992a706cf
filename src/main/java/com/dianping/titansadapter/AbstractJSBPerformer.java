package com.dianping.titansadapter;

import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titans.js.JsBridgeResult;
import com.dianping.titansmodel.TTResult;
import com.dianping.titansmodel.apimodel.PlayVoiceTitans;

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

    /** Whether any page may call the common method of the given id without verification. */
    public boolean isCommonSupported(int apiType) {
        return false;
    }

    /** A page asks the app to sign in; a performer that signs in no one answers that it can't. */
    public void login(IJSHandlerDelegate<TTResult> jsHandlerDelegate) {
        jsHandlerDelegate.failCallback(notSupported());
    }

    /** A page asks the app to play a recorded voice (by its local id); unsupported unless the performer plays it. */
    public void playVoice(PlayVoiceTitans playVoiceTitans, IJSHandlerDelegate<TTResult> jsHandlerDelegate) {
        jsHandlerDelegate.failCallback(notSupported());
    }

    private static TTResult notSupported() {
        TTResult result = new TTResult();
        result.errorMsg = "not supported";
        return result;
    }

    public void onPerform(int jsbType, JSONObject jsArgs, IJSHandlerDelegate<JsBridgeResult> jsHandlerDelegate) {
        JsBridgeResult result = new JsBridgeResult();
        result.errorMsg = "not supported";
        jsHandlerDelegate.failCallback(result);
    }
}

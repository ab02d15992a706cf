/*
 * Supplies default bodies for six TitansHandler methods, so subclasses, which also extend
 * AbstractJSBPerformer, need to implement only the rest.
 */
package com.dianping.titansadapter;

import com.dianping.titans.js.JsCallback;
import com.dianping.titans.js.JsResult;
import com.dianping.titansmodel.TTShare;

import org.json.JSONObject;

public abstract class TitansHandlerAdapter extends AbstractJSBPerformer implements TitansHandler {

    @Override
    public void reset() {

    }

    /**
     * These empty bodies never call the callback, so a caller gets no reply unless a subclass
     * overrides them.
     */
    @Override
    public void dispatchEvent(int type, JSONObject params, com.dianping.titans.js.JsCallback<JsResult> callback) {

    }

    @Override
    public void invokeJs(JSONObject params, JsCallback<JsResult> callback) {

    }

    @Override
    public boolean isSupported(int feature) {
        // By default, every feature is reported as unsupported.
        return false;
    }


    @Override
    public void shareLink(JSONObject response, JsCallback<TTShare> callback) {

    }

    @Override
    public boolean isAllowed(int flag) {
        // By default, every flag is allowed, the opposite of isSupported's default.
        return true;
    }
}

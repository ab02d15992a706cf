package com.dianping.titans.js;

import org.json.JSONObject;

/**
 * A bridge method that the app's performer runs by its performer method id (onPerform).
 */
public abstract class CommonJSBPerformerJsHandler extends DelegatedJsHandler<JSONObject, JsBridgeResult> {
    protected abstract int getPerformerId();

    @Override
    public void exec() {
        JsServiceHolder.instance().onPerform(getPerformerId(), args(), this);
    }

    @Override
    public boolean isApiSupported() {
        return JsServiceHolder.instance() != null
                && JsServiceHolder.instance().isPerformerApiSupported(getPerformerId());
    }
}

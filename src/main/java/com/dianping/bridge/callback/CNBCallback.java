package com.dianping.bridge.callback;

import org.json.JSONObject;

/**
 * Where a composite native bridge call's answer goes back to: the whole answer as the handler gave it,
 * or its success, failure or next step.
 */
public interface CNBCallback {
    void callback(JSONObject error, String result);

    void callbackSuccess(JSONObject data);

    void callbackFail(String msg);

    void callbackNext(JSONObject json);
}

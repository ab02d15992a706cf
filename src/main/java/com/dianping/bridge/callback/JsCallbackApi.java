package com.dianping.bridge.callback;

/**
 * Where a bridge call's result goes back to: the native code or Picasso page that made the call.
 */
public interface JsCallbackApi {

    /** The result the handler gave for the call named method. */
    void handleResult(org.json.JSONObject result, String method);

    /** The call could not be made (no such handler, bad method). */
    void handleError(String msg);
}

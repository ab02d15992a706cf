/*
 * Adapts CNBCallback calls to a PCSCallback: data goes to sendSuccess, failure text goes to
 * sendFail wrapped as {"errMsg": msg}, and progress JSON goes to sendNext. Calls are dropped when
 * the wrapped callback is null.
 */
package com.dianping.bridge.callback;

import com.dianping.picassocontroller.bridge.PCSCallback;
import com.meituan.android.paladin.b;

import org.json.JSONException;
import org.json.JSONObject;

public class PicassoCNBCallback implements CNBCallback {

    PCSCallback pCSCallback;

    static {
        b.a("851d7458ea47511e397af507c8093561");
    }

    public PicassoCNBCallback(PCSCallback callback) {
        pCSCallback = callback;
    }

    /**
     * Forwards the status object through sendNext, with any "result" key removed, when status is
     * "success"/"1" or "fail"/"0", or when result is "next"; for example
     * {"status":"1","result":"x"} is sent as {"status":"1"}. Any other shape is ignored, and a
     * JSONException is only printed.
     */
    @Override
    public void callback(JSONObject error, String result) {
        if (pCSCallback != null) {
            try {
            //first,check status
            if (error.has("status") && ("success".equals(error.getString("status")) ||
                    "1".equals(error.getString("status")))) {
                if (error.has("result")) {
                    error.remove("result");
                }
                pCSCallback.sendNext(error);
            } else if (error.has("status") && ("fail".equals(error.get("status")) ||
                            "0".equals(error.getString("status")))) {
                if (error.has("result")) {
                    error.remove("result");
                }
                pCSCallback.sendNext(error);
            } else if (error.has("result") && "next".equals(error.getString("result"))) {
                //second,check result
                error.remove("result");
                pCSCallback.sendNext(error);
            }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void callbackSuccess(JSONObject data) {
        if (pCSCallback != null) {
            pCSCallback.sendSuccess(data);
        }
    }

    @Override
    public void callbackFail(String msg) {
        // The JSON object is built even when pCSCallback is null, but it is sent only when the
        // callback exists.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errMsg", msg);
            if (pCSCallback != null) {
                pCSCallback.sendFail(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callbackNext(JSONObject json) {
        if (pCSCallback != null) {
            pCSCallback.sendNext(json);
        }
    }
}

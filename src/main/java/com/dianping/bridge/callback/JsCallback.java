/*
 * Adapts bridge handler results into calls on a Picasso callback. handleResult removes the
 * "result" key and sends status-bearing or "next" results to onAction. handleError wraps a message
 * as errMsg and sends it to onFail. When the target is null, both methods do nothing.
 */
package com.dianping.bridge.callback;

import com.meituan.android.paladin.b;

import org.json.JSONException;
import org.json.JSONObject;

public class JsCallback implements JsCallbackApi {
    com.dianping.picassocontroller.bridge.PicassoCallback target;

    static {
        b.a("851d7458ea47511e397af507c8093561");
    }

    public JsCallback(com.dianping.picassocontroller.bridge.PicassoCallback c) {
        target = c;
    }

    @Override
    public void handleResult(JSONObject obj, String method) {
        if (target != null) {
            try {
//        {status:"success",result:"next",errMsg:""}
//        {status:"fail",result:"next"}
//        {status:"success",result:{},msg:""}
                if (obj.has("status") && ("success".equals(obj.getString("status")) || "1".equals(obj.getString("status")))) {
                    if (obj.has("result")) {
                        obj.remove("result");
                    }
                    target.onAction(obj);
                } else if (obj.has("status") && ("fail".equals(obj.get("status")) || "0".equals(obj.getString("status")))) {
                    if (obj.has("result")) {
                        obj.remove("result");
                    }
                    target.onAction(obj);
                } else if (obj.has("result") && "next".equals(obj.getString("result"))) {
                    obj.remove("result");
                    target.onAction(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleError(String msg) {
        try {
            JSONObject o = new JSONObject();
            // For example, handleError("no jsHandler") calls onFail with {errMsg:"no jsHandler"}.
            o.put("errMsg", msg);
            if (target != null)
                target.onFail(o);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Forwards the result object the host currently holds to JavaScript. When the host has none, it
 * sends a failure payload with errorCode "-200" instead.
 */
package com.dianping.titans.js.jshandler;

import com.meituan.android.paladin.PaladinResources;

import org.json.JSONException;
import org.json.JSONObject;

public class GetResultJsHandler extends BaseJsHandler {

    static {
        PaladinResources.register("8779ee03fec852d9d7d2b2a6454c459b");
    }

    @Override
    public void exec() {

        JSONObject result = jsHost().getResult();
        if (result != null) {
            jsCallback(result);
        } else {
            JSONObject errObj = new JSONObject();
            try {
                errObj.put("errorCode", "-200");
                errObj.put("status", "fail");
                // errorMsg is the literal four-letter string "null", not a JSON null.
                errObj.put("errorMsg", "null");
            } catch (JSONException e) {
            }
            jsCallback(errObj);
        }
    }

    @Override
    public int jsHandlerType() {
        return 1;
    }
}

/*
 * Answers a JavaScript call with {"status": "fail", "errMsg": ...}, using the message given to
 * setErrMsg before exec runs.
 */
package com.dianping.titans.js.jshandler;

import com.meituan.android.paladin.PaladinResources;

import org.json.JSONException;
import org.json.JSONObject;

public class InvalidJsHandler extends BaseJsHandler {

    static {
        PaladinResources.register("8c92fce12b18df0e97be9b21e55e0434");
    }

    private String errMsg;

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    @Override
    public void exec() {
        JSONObject result = new JSONObject();
        try {
            result.put("status", "fail");
            // If setErrMsg was never called, errMsg is null, and JSONObject.put with a null value
            // removes the key, so only "status" is sent.
            result.put("errMsg", errMsg);
        } catch (JSONException e) {
        }
        jsCallback(result);
    }
}

/*
 * JS bridge handler that answers a call with a JSON object holding TitansWebManager's user-agent
 * string under the key ua.
 */
package com.dianping.titansadapter.js;

import android.util.Log;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titansadapter.TitansWebManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUAJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("ua", TitansWebManager.ua());
        } catch (JSONException e) {
            Log.e("GetUAJsHandler", e.toString());
        }
        // The callback is sent even when put throws, in which case the page gets an empty object.
        jsCallback(resultJson);
    }
}

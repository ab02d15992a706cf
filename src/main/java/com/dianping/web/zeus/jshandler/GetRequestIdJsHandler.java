/*
 * Returns the host's request id to the page under "requestId"; if that put throws, the callback
 * still fires with an empty object.
 */
package com.dianping.web.zeus.jshandler;

import com.dianping.zeus.js.jshandler.BaseJsHandler;

import org.json.JSONObject;

public class GetRequestIdJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("requestId", jsHost().requestId());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        jsCallback(jsonData);
    }
}

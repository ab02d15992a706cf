/*
 * Returns the time from SntpClock to JavaScript as {"timestamp": millis}. If building the JSON
 * throws, the caller still receives an empty object rather than an error.
 */
package com.dianping.titans.js.jshandler;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.time.SntpClock;

import org.json.JSONObject;

public class GetNetworkTimeJsHandler extends BaseJsHandler {

    static {
        PaladinResources.register("36586b20f921dba9e54c653f990a9df6");
    }

    @Override
    public void exec() {

        JSONObject result = new JSONObject();
        try {
            result.put("timestamp",SntpClock.currentTimeMillis());
        } catch (Exception e) {
        }
        jsCallback(result);
    }
}

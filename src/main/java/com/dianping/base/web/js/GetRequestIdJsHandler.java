/*
 * Returns the host's request id to the page under requestId. When the host has none, it sends an
 * empty object.
 */
package com.dianping.base.web.js;

import android.text.TextUtils;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.Logger;
import com.meituan.android.paladin.Paladin;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRequestIdJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        JSONObject result = new JSONObject();
        try {
            // A null or empty id leaves the key out rather than sending an empty string.
            if (!TextUtils.isEmpty(jsHost().requestId())) {
                result.put("requestId", jsHost().requestId());
            }
        } catch (JSONException e) {
            Logger.error(e.toString());
        }
        // The callback fires in every case.
        jsCallback(result);
    }
    static {
        Paladin.record("e3df5ffde6bf3ad11c2bfa07816d13d7");
    }
}

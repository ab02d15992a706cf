/*
 * Passes the data argument string to Statistics.JsToNative and returns its result under the key
 * data. Exceptions are reported to JS as an error message and logged with the statistics tag.
 */
package com.dianping.titans.js.jshandler;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.LogUtil;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONObject;

public class StatisticsJsHandler extends BaseJsHandler {
    public static final String METHOD = "";

    static {
        PaladinResources.register("");
    }

    @Override
    public void exec() {
        try {
            JSONObject data = jsBean().argsJson;
            // optString never returns null, so JsToNative always gets a string; a missing key
            // gives an empty string.
            String result = Statistics.JsToNative(data.optString("data").toString());
            JSONObject resultJson = new JSONObject();
            resultJson.put("data", result);
            jsCallback(resultJson);
        } catch (Exception e) {
            jsCallbackErrorMsg(e.getMessage());
            LogUtil.e("statistics", "StatisticsJsHandler - exec for jsToNative: " + e.getMessage(), e);
        }

    }
}

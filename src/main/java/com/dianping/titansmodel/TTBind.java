/*
 * Serializes a success result that has no payload beyond the four inherited status fields, into a
 * JSON object the caller supplies or one the no-argument overload creates.
 */
package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成功返回无额外数据
 *
 */
public class TTBind extends TTResult {

    static {
        com.meituan.android.paladin.b.a("70da59414b1fc043ab98797cf2ef4b79");
    }

    @Override
    public void writeToJSON(JSONObject jsonObject) {
        // A JSONException is only printed, so the keys after the failing put are left out.
        try {
            jsonObject.put("result", result);
            jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("status", status);
            jsonObject.put("errorCode", errorCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        JSONObject jsonObject = new JSONObject();
        writeToJSON(jsonObject);
        return jsonObject;
    }
}

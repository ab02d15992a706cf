/*
 * Serializes a city-picking result, the inherited status fields plus the city id and name, into a
 * given JSON object or into a new one built by the no-argument overload.
 */
package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成功返回的数据格式
 */
public class TTPickCity extends TTResult {
    /**
     * 城市名称
     */
    public String cityName;

    /**
     * 城市id
     */
    public String cityId;

    static {
        com.meituan.android.paladin.b.a("3d1e49a1c7385f1a326cab10fada5f90");
    }

    @Override
    public void writeToJSON(JSONObject jsonObject) {
        try {
            jsonObject.put("result", result);
            jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("status", status);
            jsonObject.put("errorCode", errorCode);
            // With org.json, putting a null value removes the key, so an unset cityId or cityName
            // leaves that key out of the object.
            jsonObject.put("cityId", cityId);
            jsonObject.put("cityName", cityName);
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

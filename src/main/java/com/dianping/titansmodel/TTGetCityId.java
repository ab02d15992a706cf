/*
 * Reads and writes the chosen city's id after the base result's own JSON fields.
 */
package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bridge result: the chosen city's id.
 */
public class TTGetCityId extends TTResult {
    public String cityId;

    @Override
    public void readFromJSON(JSONObject obj) {
        super.readFromJSON(obj);
        if (obj != null) {
            // An absent key reads as an empty string, so cityId is null only when no JSON was
            // given.
            cityId = obj.optString("cityId");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        super.writeToJSON(obj);
        try {
            obj.put("cityId", cityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

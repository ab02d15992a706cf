/*
 * Carries the chosen and located city between JSON and fields: readFromJSON fills the four ids and
 * names after the base result's own fields, and writeToJSON adds them to the JSON the base result
 * wrote.
 */
package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bridge result: the chosen city and the located city.
 */
public class TTCityInfo extends TTResult {
    public String cityId;
    public String cityName;
    public String locCityId;
    public String locCityName;

    @Override
    public void readFromJSON(JSONObject obj) {
        super.readFromJSON(obj);
        if (obj != null) {
            // optString gives an empty string for an absent key, so a missing city reads as "",
            // never null.
            cityId = obj.optString("cityId");
            cityName = obj.optString("cityName");
            locCityId = obj.optString("locCityId");
            locCityName = obj.optString("locCityName");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        super.writeToJSON(obj);
        try {
            obj.put("cityId", cityId);
            obj.put("cityName", cityName);
            obj.put("locCityId", locCityId);
            obj.put("locCityName", locCityName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

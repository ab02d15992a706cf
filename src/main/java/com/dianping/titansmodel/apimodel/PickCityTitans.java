package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTPickCity;

import org.json.JSONObject;

/**
 * Parses an integer type from JSON for a city-picker call and keeps a TTPickCity field for its
 * result.
 */
public final class PickCityTitans implements InitAPIModel {
    public int type;
    public TTPickCity apiReturn;

    public PickCityTitans() {
    }

    public PickCityTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (null != jsonObject) {
            // type is 0 when the key is absent or not a number, so a missing key and an explicit 0
            // cannot be told apart.
            this.type = jsonObject.optInt("type");
        }
    }

}

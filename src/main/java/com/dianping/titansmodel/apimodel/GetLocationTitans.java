package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTLocation;

import org.json.JSONObject;

/**
 * Reads nothing from JSON, so the JSON constructor behaves like the no-argument one, and
 * apiReturn, a TTLocation, starts as null.
 */
public final class GetLocationTitans implements InitAPIModel {
    public TTLocation apiReturn;

    public GetLocationTitans() {
    }

    public GetLocationTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
    }

}

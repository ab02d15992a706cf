package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTVersion;

import org.json.JSONObject;

/**
 * Parses no parameters, and apiReturn, a TTVersion, is the only field and is not set by either
 * constructor.
 */
public final class GetVersionTitans implements InitAPIModel {
    public TTVersion apiReturn;

    public GetVersionTitans() {
    }

    public GetVersionTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
    }

}

package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

/**
 * Ignores the JSON it is given and keeps just a TTResult field, which is null after either
 * constructor runs.
 */
public final class GetRequestIdTitans implements InitAPIModel {
    public TTResult apiReturn;

    public GetRequestIdTitans() {
    }

    public GetRequestIdTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
    }

}

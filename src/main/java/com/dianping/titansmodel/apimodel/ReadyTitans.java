package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

/**
 * The JSON hook does nothing, so this model holds no parameters and only a TTResult field starting
 * at null.
 */
public final class ReadyTitans implements InitAPIModel {
    public TTResult apiReturn;

    public ReadyTitans() {
    }

    public ReadyTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
    }

}

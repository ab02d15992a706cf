package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

/**
 * Parses a single key string from JSON for a remove call, with a TTResult field left null.
 */
public final class RemoveTitans implements InitAPIModel {
    public String key;
    public TTResult apiReturn;

    public RemoveTitans() {
    }

    public RemoveTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (null != jsonObject) {
            // An absent "key" gives "", not null, and only a null object leaves the field null.
            this.key = jsonObject.optString("key");
        }
    }

}

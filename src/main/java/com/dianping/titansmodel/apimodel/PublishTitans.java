package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

/**
 * Reads an action name and a data string from JSON for a publish call, with a TTResult slot for
 * its outcome.
 */
public final class PublishTitans implements InitAPIModel {
    public String data;
    public String action;
    public TTResult apiReturn;

    public PublishTitans() {
    }

    public PublishTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (null != jsonObject) {
            // data is taken as a string, so a nested object or array under "data" arrives as its
            // JSON text.
            this.data = jsonObject.optString("data");
            this.action = jsonObject.optString("action");
        }
    }

}

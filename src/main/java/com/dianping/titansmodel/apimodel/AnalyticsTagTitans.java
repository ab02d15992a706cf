package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

/**
 * Parses channel, key and value strings for an analytics-tag call from a JSONObject, and
 * apiReturn, a TTResult, is left null here.
 */
public final class AnalyticsTagTitans implements InitAPIModel {
    public String channel;
    public String key;
    public String value;
    public TTResult apiReturn;

    public AnalyticsTagTitans() {
    }

    public AnalyticsTagTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        // Null input is skipped, so the fields remain null rather than "".
        if (null != jsonObject) {
            this.channel = jsonObject.optString("channel");
            this.key = jsonObject.optString("key");
            this.value = jsonObject.optString("value");
        }
    }

}

package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

/**
 * Holds the button, message and title of an alert call parsed from JSON, with a TTResult slot that
 * the parsing leaves null.
 */
public final class AlertTitans implements InitAPIModel {
    public String button;
    public String message;
    public String title;
    public TTResult apiReturn;

    public AlertTitans() {
    }

    public AlertTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        // With a null object the strings stay null, while absent keys yield "" instead.
        if (null != jsonObject) {
            this.button = jsonObject.optString("button");
            this.message = jsonObject.optString("message");
            this.title = jsonObject.optString("title");
        }
    }

}

package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

/**
 * Reads a title and a subtitle from JSON for a set-title call, with a TTResult slot left null.
 */
public final class SetTitleTitans implements InitAPIModel {
    public String subtitle;
    public String title;
    public TTResult apiReturn;

    public SetTitleTitans() {
    }

    public SetTitleTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        // Absent keys become "", while a null object leaves both fields null.
        if (null != jsonObject) {
            this.subtitle = jsonObject.optString("subtitle");
            this.title = jsonObject.optString("title");
        }
    }

}

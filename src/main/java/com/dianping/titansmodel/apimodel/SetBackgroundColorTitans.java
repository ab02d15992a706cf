package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

/**
 * Reads a color string from JSON for a background-color call and keeps a TTResult slot.
 */
public final class SetBackgroundColorTitans implements InitAPIModel {
    public String color;
    public TTResult apiReturn;

    public SetBackgroundColorTitans() {
    }

    public SetBackgroundColorTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (null != jsonObject) {
            // The string is stored as given with no format check, and it becomes "" when the key
            // is absent.
            this.color = jsonObject.optString("color");
        }
    }

}

package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

/**
 * Parses type, icon and text strings and an integer disable value from JSON for a title-bar
 * button, with a TTResult slot.
 */
public final class SetTitleBarButtonTitans implements InitAPIModel {
    public String type;
    public int disable;
    public String icon;
    public String text;
    public TTResult apiReturn;

    public SetTitleBarButtonTitans() {
    }

    public SetTitleBarButtonTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (null != jsonObject) {
            this.type = jsonObject.optString("type");
            // disable is an int here, not a boolean, so optInt gives 0 when it is absent, and a
            // JSON true does not convert and also yields 0.
            this.disable = jsonObject.optInt("disable");
            this.icon = jsonObject.optString("icon");
            this.text = jsonObject.optString("text");
        }
    }

}

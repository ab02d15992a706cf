package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

/**
 * Parses text, icon and type strings plus a boolean disable flag from JSON for a bar-button call,
 * keeping a TTResult slot.
 */
public final class SetBarButtonTitans implements InitAPIModel {
    public String text;
    public boolean disable;
    public String type;
    public String icon;
    public TTResult apiReturn;

    public SetBarButtonTitans() {
    }

    public SetBarButtonTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (null != jsonObject) {
            this.text = jsonObject.optString("text");
            this.icon = jsonObject.optString("icon");
            // optBoolean gives false when the value is missing or not a boolean and accepts the
            // strings "true" and "false", unlike the int disable in SetTitleBarButtonTitans.
            this.disable = jsonObject.optBoolean("disable");
            this.type = jsonObject.optString("type");
        }
    }

}

package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

/**
 * Reads an integer enabled value from JSON for a bounce setting and holds a TTResult slot.
 */
public final class SetBouncesEnabledTitans implements InitAPIModel {
    public int enabled;
    public TTResult apiReturn;

    public SetBouncesEnabledTitans() {
    }

    public SetBouncesEnabledTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (null != jsonObject) {
            // This is 0 when the key is missing or not numeric, which is the same as an explicit
            // 0.
            this.enabled = jsonObject.optInt("enabled");
        }
    }

}

package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

/**
 * Reads a boolean enabled flag from JSON for a scroll setting, unlike the int used by
 * SetBouncesEnabledTitans, with a TTResult slot.
 */
public final class SetScrollEnabledTitans implements InitAPIModel {
    public boolean enabled;
    public TTResult apiReturn;

    public SetScrollEnabledTitans() {
    }

    public SetScrollEnabledTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (null != jsonObject) {
            // This is false when the key is absent, so a missing key and an explicit false look
            // the same.
            this.enabled = jsonObject.optBoolean("enabled");
        }
    }

}

package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

/**
 * Reads a vertical percentage, two URLs and an integer enabled value from JSON for a barrage
 * setting, with a TTResult slot.
 */
public final class SetBarrageEnabledTitans implements InitAPIModel {
    public double yPercent;
    public String sendURL;
    public String requestURL;
    public int enabled;
    public TTResult apiReturn;

    public SetBarrageEnabledTitans() {
    }

    public SetBarrageEnabledTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (null != jsonObject) {
            // optDouble returns NaN, not 0, when yPercent is missing or non-numeric, so a NaN
            // check, not a zero check, detects absence.
            this.yPercent = jsonObject.optDouble("yPercent");
            this.sendURL = jsonObject.optString("sendURL");
            this.requestURL = jsonObject.optString("requestURL");
            // enabled is an int, 0 when absent.
            this.enabled = jsonObject.optInt("enabled");
        }
    }

}

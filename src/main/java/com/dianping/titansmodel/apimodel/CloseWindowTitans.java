package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

/**
 * Reads one isModal flag from JSON for a close-window call, keeping a TTResult slot for its
 * outcome.
 */
public final class CloseWindowTitans implements InitAPIModel {
    public boolean isModal;
    public TTResult apiReturn;

    public CloseWindowTitans() {
    }

    public CloseWindowTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (null != jsonObject) {
            // optBoolean yields false when the key is missing or not a boolean, so a missing key
            // and an explicit false look the same.
            this.isModal = jsonObject.optBoolean("isModal");
        }
    }

}

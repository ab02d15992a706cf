package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTIsInstalledApp;

import org.json.JSONObject;

/**
 * Reads a scheme string from JSON for an installed-app check and keeps a TTIsInstalledApp slot for
 * the answer.
 */
public final class IsInstalledAppTitans implements InitAPIModel {
    public String scheme;
    public TTIsInstalledApp apiReturn;

    public IsInstalledAppTitans() {
    }

    public IsInstalledAppTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (null != jsonObject) {
            // A missing key gives "", while null input leaves scheme null.
            this.scheme = jsonObject.optString("scheme");
        }
    }

}

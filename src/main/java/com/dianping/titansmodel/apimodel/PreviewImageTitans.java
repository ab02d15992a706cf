/*
 * Holds the parameters of an image preview call, filled from a JSON object either by the
 * constructor or by a later initParamWithJSON call.
 */
package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

public final class PreviewImageTitans implements InitAPIModel {

    public String urls;
    public String current;
    public TTResult apiReturn;

    static {
        com.meituan.android.paladin.b.a("00b7e8fb3a0fb003f55a09a396246d90");
    }


    @Override
    public void initParamWithJSON(JSONObject json) {
        // A null object leaves both fields null; a missing key gives an empty string from
        // optString.
        if (json == null) {
            return;
        }
        urls = json.optString("urls");
        current = json.optString("current");
    }

    public PreviewImageTitans() {
    }

    public PreviewImageTitans(JSONObject json) {
        initParamWithJSON(json);
    }

}

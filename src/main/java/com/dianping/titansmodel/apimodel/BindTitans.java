/*
 * Fills a parameter holder for a bind call from a JSON object; each public field takes its
 * matching key, so a missing key gives an empty string or zero.
 */
package com.dianping.titansmodel.apimodel;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public final class BindTitans implements InitAPIModel {
    static {
        b.a("a6159f5ae4ebde401e54047565aa32f3");
    }

    public String url;

    public String scope;

    public int type;

    public String appKey;

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (jsonObject == null) return;
        url = jsonObject.optString("url");
        scope = jsonObject.optString("scope");
        type = jsonObject.optInt("type");
        appKey = jsonObject.optString("appKey");

    }
}

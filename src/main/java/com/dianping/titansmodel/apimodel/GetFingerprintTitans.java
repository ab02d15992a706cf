/*
 * Reads the single business value from a JSON object into a public field, giving an empty string
 * when the key is absent.
 */
package com.dianping.titansmodel.apimodel;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public final class GetFingerprintTitans implements InitAPIModel {
    static {
        b.a("31deadc9dd8ea75ab69f76636845f833");
    }

    public String business;

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (jsonObject == null) return;
        business = jsonObject.optString("business");
    }
}

/*
 * Holds the trade number and pay token read from a JSON object; a null object leaves both fields
 * unchanged, and absent keys become empty strings.
 */
package com.dianping.titansmodel.apimodel;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public final class PayTitans implements InitAPIModel {
    static {
        b.a("e4e65a2eb8d69db92c1d4571d3fbf644");
    }

    public String tradeno;

    public String paytoken;

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (jsonObject == null) return;
        tradeno = jsonObject.optString("tradeno");
        paytoken = jsonObject.optString("paytoken");

    }
}

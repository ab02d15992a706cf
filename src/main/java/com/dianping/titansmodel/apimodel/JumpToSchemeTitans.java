package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

/**
 * Parses a url string and an integer toHome value from JSON for a scheme jump, with a TTResult
 * slot left null.
 */
public final class JumpToSchemeTitans implements InitAPIModel {
    public int toHome;
    public String url;
    public TTResult apiReturn;

    public JumpToSchemeTitans() {
    }

    public JumpToSchemeTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (null != jsonObject) {
            // optInt returns 0 when the value is absent or not numeric, and it coerces a numeric
            // string such as "1" to 1.
            this.toHome = jsonObject.optInt("toHome");
            this.url = jsonObject.optString("url");
        }
    }

}

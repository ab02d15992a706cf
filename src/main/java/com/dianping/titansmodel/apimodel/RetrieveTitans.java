package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTRetrieve;

import org.json.JSONObject;

/**
 * Reads one key from JSON for a retrieve call and holds a TTRetrieve slot for its result.
 */
public final class RetrieveTitans implements InitAPIModel {
    public String key;
    public TTRetrieve apiReturn;

    public RetrieveTitans() {
    }

    public RetrieveTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (null != jsonObject) {
            // A missing key yields "", and only null input leaves the field null.
            this.key = jsonObject.optString("key");
        }
    }

}

package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

/**
 * Reads one url string from JSON for opening a scheme, keeping a TTResult slot that the
 * constructors leave null.
 */
public final class OpenSchemeTitans implements InitAPIModel {
    public String url;
    public TTResult apiReturn;

    public OpenSchemeTitans() {
    }

    public OpenSchemeTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (null != jsonObject) {
            // url becomes "" when the key is absent, and it stays null only when the object itself
            // is null.
            this.url = jsonObject.optString("url");
        }
    }

}

package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTMapi;

import org.json.JSONObject;

/**
 * Collects url, method, data and cacheType from JSON for a request call and holds a TTMapi slot
 * for the response.
 */
public final class MapiTitans implements InitAPIModel {
    public String data;
    public int cacheType;
    public String method;
    public String url;
    public TTMapi apiReturn;

    public MapiTitans() {
    }

    public MapiTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (null != jsonObject) {
            // data is read as a string, so a nested JSON object under that key arrives as its JSON
            // text.
            this.data = jsonObject.optString("data");
            // cacheType falls back to 0 when missing or unparseable, and a numeric string such as
            // "2" is read as 2.
            this.cacheType = jsonObject.optInt("cacheType");
            this.method = jsonObject.optString("method");
            this.url = jsonObject.optString("url");
        }
    }

}

package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

/**
 * Gathers six strings from JSON, namely title, description, keywords, thumbnail, webpage URL and
 * scheme, for a spotlight entry, with a TTResult slot left null.
 */
public final class SetSpotlightTitans implements InitAPIModel {
    public String thumbnail;
    public String webpageURL;
    public String keywords;
    public String scheme;
    public String contentDescription;
    public String title;
    public TTResult apiReturn;

    public SetSpotlightTitans() {
    }

    public SetSpotlightTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        // Every key is read as text, so keywords given as a JSON array would be stored as its JSON
        // text, and a null object leaves all six null.
        if (null != jsonObject) {
            this.thumbnail = jsonObject.optString("thumbnail");
            this.webpageURL = jsonObject.optString("webpageURL");
            this.keywords = jsonObject.optString("keywords");
            this.scheme = jsonObject.optString("scheme");
            this.contentDescription = jsonObject.optString("contentDescription");
            this.title = jsonObject.optString("title");
        }
    }

}

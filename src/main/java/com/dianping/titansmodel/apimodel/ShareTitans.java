/*
 * Reads a page's share arguments from its JSON into public fields; apiReturn is not filled from
 * the JSON.
 */
package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTShare;

import org.json.JSONObject;

/**
 * The share method's arguments.
 */
public final class ShareTitans implements InitAPIModel {
    public String title;
    public String desc;
    public String content;
    public String url;
    public String image;
    public String extra;
    public int shareType;
    public String miniProgramId;
    public String miniProgramPath;
    public String miniProgramImage;
    public TTShare apiReturn;

    public ShareTitans() {
    }

    public ShareTitans(JSONObject jsonObject) {
        initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        // A null object leaves every field at its default: null strings and shareType 0.
        if (jsonObject != null) {
            // Absent string keys read as "", so after parsing a field is null only when no JSON
            // was given.
            title = jsonObject.optString("title");
            desc = jsonObject.optString("desc");
            content = jsonObject.optString("content");
            url = jsonObject.optString("url");
            image = jsonObject.optString("image");
            extra = jsonObject.optString("extra");
            // A missing or non-numeric shareType reads as 0.
            shareType = jsonObject.optInt("shareType");
            miniProgramId = jsonObject.optString("miniProgramId");
            miniProgramPath = jsonObject.optString("miniProgramPath");
            miniProgramImage = jsonObject.optString("miniProgramImage");
        }
    }
}

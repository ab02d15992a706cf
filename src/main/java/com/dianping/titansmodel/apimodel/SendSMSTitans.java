package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

/**
 * Parses content and recipients strings from JSON for a send-SMS call, with a TTResult slot that
 * the parsing never touches.
 */
public final class SendSMSTitans implements InitAPIModel {
    public String content;
    public String recipients;
    public TTResult apiReturn;

    public SendSMSTitans() {
    }

    public SendSMSTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (null != jsonObject) {
            this.content = jsonObject.optString("content");
            // recipients is read as one string, so if the JSON holds an array there, its JSON text
            // is what gets stored.
            this.recipients = jsonObject.optString("recipients");
        }
    }

}

package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTPrompt;

import org.json.JSONObject;

/**
 * Holds the six strings of a prompt call, namely title, message, text, placeholder and the two
 * button labels, parsed from JSON, plus a TTPrompt slot left null.
 */
public final class PromptTitans implements InitAPIModel {
    public String cancelButton;
    public String message;
    public String okButton;
    public String placeholder;
    public String text;
    public String title;
    public TTPrompt apiReturn;

    public PromptTitans() {
    }

    public PromptTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        // Each key is read on its own, so absent keys become "" while a null object skips all six
        // and leaves them null.
        if (null != jsonObject) {
            this.cancelButton = jsonObject.optString("cancelButton");
            this.okButton = jsonObject.optString("okButton");
            this.placeholder = jsonObject.optString("placeholder");
            this.text = jsonObject.optString("text");
            this.message = jsonObject.optString("message");
            this.title = jsonObject.optString("title");
        }
    }

}

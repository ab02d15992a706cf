package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTConfirm;

import org.json.JSONObject;

/**
 * Holds the four strings of a confirm call, read from JSON, and a TTConfirm slot for the answer,
 * which the parsing leaves null.
 */
public final class ConfirmTitans implements InitAPIModel {
    public String cancelButton;
    public String message;
    public String okButton;
    public String title;
    public TTConfirm apiReturn;

    public ConfirmTitans() {
    }

    public ConfirmTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        // The fields are assigned independently, so the order of the four reads carries no
        // meaning, and null input leaves all four null.
        if (null != jsonObject) {
            this.cancelButton = jsonObject.optString("cancelButton");
            this.okButton = jsonObject.optString("okButton");
            this.message = jsonObject.optString("message");
            this.title = jsonObject.optString("title");
        }
    }

}

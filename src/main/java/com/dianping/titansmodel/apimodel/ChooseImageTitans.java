package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

/**
 * A page's chooseImage options: returnType "base64" asks for each image as a data url.
 */
public final class ChooseImageTitans implements InitAPIModel {
    public String returnType;

    public ChooseImageTitans() {
    }

    public ChooseImageTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (jsonObject != null) {
            returnType = jsonObject.optString("returnType");
        }
    }
}

package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

/**
 * Has no parameters because the JSON hook is empty, so the object only carries a TTResult field
 * that starts as null.
 */
public final class LogoutTitans implements InitAPIModel {
    public TTResult apiReturn;

    public LogoutTitans() {
    }

    public LogoutTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
    }

}

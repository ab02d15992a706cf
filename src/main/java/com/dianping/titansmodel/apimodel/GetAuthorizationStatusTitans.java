package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTGetAuthorizationStatusInfo;

import org.json.JSONObject;

/**
 * Reads a single type string from JSON for an authorization-status query and keeps a
 * TTGetAuthorizationStatusInfo slot for the reply.
 */
public final class GetAuthorizationStatusTitans implements InitAPIModel {
    public String type;
    public TTGetAuthorizationStatusInfo apiReturn;

    public GetAuthorizationStatusTitans() {
    }

    public GetAuthorizationStatusTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (null != jsonObject) {
            // type becomes "" when the key is absent, but it stays null if the object itself is
            // null.
            this.type = jsonObject.optString("type");
        }
    }

}

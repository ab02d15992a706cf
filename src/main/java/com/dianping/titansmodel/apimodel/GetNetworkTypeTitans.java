package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTNetworkType;

import org.json.JSONObject;

/**
 * Holds no parameters, since its JSON parsing does nothing, and its only state is a TTNetworkType
 * result field that begins as null.
 */
public final class GetNetworkTypeTitans implements InitAPIModel {
    public TTNetworkType apiReturn;

    public GetNetworkTypeTitans() {
    }

    public GetNetworkTypeTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
    }

}

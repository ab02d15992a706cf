package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTUserInfo;

import org.json.JSONObject;

/**
 * Argument-free model whose JSON hook does nothing, so its one TTUserInfo field stays null until
 * something assigns it.
 */
public final class GetUserInfoTitans implements InitAPIModel {
    public TTUserInfo apiReturn;

    public GetUserInfoTitans() {
    }

    public GetUserInfoTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
    }

}

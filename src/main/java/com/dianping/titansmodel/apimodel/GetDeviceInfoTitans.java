package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTDeviceInfo;

import org.json.JSONObject;

/**
 * Needs no arguments because initParamWithJSON is empty, leaving a single TTDeviceInfo field that
 * starts out null.
 */
public final class GetDeviceInfoTitans implements InitAPIModel {
    public TTDeviceInfo apiReturn;

    public GetDeviceInfoTitans() {
    }

    public GetDeviceInfoTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
    }

}

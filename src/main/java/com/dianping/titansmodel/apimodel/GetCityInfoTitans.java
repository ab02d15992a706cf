package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTCityInfo;

import org.json.JSONObject;

/**
 * Has no inputs, so both constructors produce the same object, whose only field, a TTCityInfo
 * result slot, starts as null.
 */
public final class GetCityInfoTitans implements InitAPIModel {
    public TTCityInfo apiReturn;

    public GetCityInfoTitans() {
    }

    public GetCityInfoTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
    }

}

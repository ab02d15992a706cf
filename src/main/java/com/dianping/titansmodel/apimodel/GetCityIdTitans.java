package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTGetCityId;

import org.json.JSONObject;

/**
 * Parameterless request model: initParamWithJSON ignores its argument, so an instance only carries
 * a TTGetCityId result field.
 */
public final class GetCityIdTitans implements InitAPIModel {
    public TTGetCityId apiReturn;

    public GetCityIdTitans() {
    }

    public GetCityIdTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
    }

}

package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTGetCX;

import org.json.JSONObject;

/**
 * Takes no parameters: the JSON passed in is ignored, and the object carries only a TTGetCX result
 * slot.
 */
public final class GetCXTitans implements InitAPIModel {
    public TTGetCX apiReturn;

    public GetCXTitans() {
    }

    public GetCXTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
    }

}

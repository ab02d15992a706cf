package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTPickContact;

import org.json.JSONObject;

/**
 * Carries no arguments since the JSON hook is empty, and its only field is a TTPickContact slot
 * that is null at first.
 */
public final class PickContactTitans implements InitAPIModel {
    public TTPickContact apiReturn;

    public PickContactTitans() {
    }

    public PickContactTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
    }

}

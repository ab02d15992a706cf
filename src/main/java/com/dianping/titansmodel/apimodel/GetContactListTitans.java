package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTContactList;

import org.json.JSONObject;

/**
 * Any JSONObject handed in is ignored, so this model carries no parameters and only a
 * TTContactList field, which is null after construction.
 */
public final class GetContactListTitans implements InitAPIModel {
    public TTContactList apiReturn;

    public GetContactListTitans() {
    }

    public GetContactListTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
    }

}

/*
 * Carries one action string parsed from a JSON parameter object, with an apiReturn field of the
 * subscribe result type.
 */
package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTSubscribe;

import org.json.JSONObject;

public final class SubscribeTitans implements InitAPIModel {

    public String action;

    @Override
    public void initParamWithJSON(JSONObject param) {
        // A null param leaves action null, while a missing key gives an empty string.
        if(param != null){
            action = param.optString("action");
        }

    }

    public SubscribeTitans(){

    }
    public SubscribeTitans(JSONObject param){
        initParamWithJSON(param);
    }

    // callback params class
    public TTSubscribe apiReturn;

}

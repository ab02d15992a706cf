/*
 * Carries a key and value read from a JSON parameter object, with an apiReturn field that holds
 * the call's result.
 */
package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

public final class StoreTitans implements InitAPIModel {

    public String key;
    public String value;

    @Override
    public void initParamWithJSON(JSONObject param) {
        if(param != null){
            // optString gives an empty string for a missing key, while a null param leaves both
            // fields null.
            value = param.optString("value");
            key = param.optString("key");
        }

    }

    public StoreTitans(){

    }
    public StoreTitans(JSONObject param){
        initParamWithJSON(param);
    }

    // callback params class
    public TTResult apiReturn;

}

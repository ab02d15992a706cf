/*
 * Carries the current token and its replacement, newtoken, parsed from a JSON parameter object,
 * with an apiReturn field for the result.
 */
package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

public final class UpdateAccountTitans implements InitAPIModel {

    public String newtoken;
    public String token;

    @Override
    public void initParamWithJSON(JSONObject param) {
        // A null param leaves both tokens null, while a missing key gives an empty string.
        if(param != null){
            newtoken = param.optString("newtoken");
            token = param.optString("token");
        }

    }

    public UpdateAccountTitans(){

    }
    public UpdateAccountTitans(JSONObject param){
        initParamWithJSON(param);
    }

    // callback params class
    public TTResult apiReturn;

}

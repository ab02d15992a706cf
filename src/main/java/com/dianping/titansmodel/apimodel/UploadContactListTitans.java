/*
 * Carries one extra string parsed from a JSON parameter object, with an apiReturn field of the
 * contact-upload result type.
 */
package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTUploadContactList;

import org.json.JSONObject;

public final class UploadContactListTitans implements InitAPIModel {

    public String extra;

    @Override
    public void initParamWithJSON(JSONObject param) {
        // A null param leaves extra null, while a missing key gives an empty string.
        if(param != null){
            extra = param.optString("extra");
        }

    }

    public UploadContactListTitans(){

    }
    public UploadContactListTitans(JSONObject param){
        initParamWithJSON(param);
    }

    // callback params class
    public TTUploadContactList apiReturn;

}

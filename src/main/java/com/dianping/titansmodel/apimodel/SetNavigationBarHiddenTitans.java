package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

/**
 * Reads an integer flag from JSON for a navigation-bar-hidden call, keeping a TTResult slot that
 * the constructors leave null.
 */
public final class SetNavigationBarHiddenTitans implements InitAPIModel {
    public int flag;
    public TTResult apiReturn;

    public SetNavigationBarHiddenTitans() {
    }

    public SetNavigationBarHiddenTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (null != jsonObject) {
            // flag is 0 when absent or non-numeric, and a numeric string such as "1" is coerced to
            // 1.
            this.flag = jsonObject.optInt("flag");
        }
    }

}

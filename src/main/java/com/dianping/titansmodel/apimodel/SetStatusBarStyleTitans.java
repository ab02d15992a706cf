package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

/**
 * Reads an integer style from JSON for a status-bar call, keeping a TTResult slot.
 */
public final class SetStatusBarStyleTitans implements InitAPIModel {
    public int style;
    public TTResult apiReturn;

    public SetStatusBarStyleTitans() {
    }

    public SetStatusBarStyleTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        if (null != jsonObject) {
            // style is 0 when absent or non-numeric, so 0 doubles as the default style value.
            this.style = jsonObject.optInt("style");
        }
    }

}

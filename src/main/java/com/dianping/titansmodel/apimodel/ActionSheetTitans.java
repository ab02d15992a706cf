/*
 * Carries the cancel label, selections and title of an action-sheet call read from a JSONObject,
 * plus a TTActionSheet result slot.
 */
package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTActionSheet;

import org.json.JSONObject;

public final class ActionSheetTitans implements InitAPIModel {
    public String cancelButton;
    public String selections;
    public String title;
    /**
     * Left null by both constructors, because the parameter parsing never assigns it.
     */
    public TTActionSheet apiReturn;

    public ActionSheetTitans() {
    }

    public ActionSheetTitans(JSONObject jsonObject) {
        this.initParamWithJSON(jsonObject);
    }

    @Override
    public void initParamWithJSON(JSONObject jsonObject) {
        // A null object leaves every field null, whereas a missing key becomes an empty string
        // through optString.
        if (null != jsonObject) {
            this.cancelButton = jsonObject.optString("cancelButton");
            this.selections = jsonObject.optString("selections");
            this.title = jsonObject.optString("title");
        }
    }

}

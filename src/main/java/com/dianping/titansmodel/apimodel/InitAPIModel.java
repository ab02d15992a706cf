package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

/**
 * A bridge method's arguments, read from the page's JSON.
 */
public interface InitAPIModel {
    void initParamWithJSON(JSONObject jsonObject);
}

/*
 * Parses a server reply whose integer "rescode" means success when zero and whose "data" object
 * may carry a message. getMessage reads that message from data on first use and caches it, so call
 * parseJson first.
 */
package com.sankuai.xm.file.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    private ResponseMessage messageInfo;
    private int resCode = 0;
    private JSONObject data = null;

    static {
        com.meituan.android.paladin.b.a("c8445f1b833c7ddad909877c1bf8027d");
    }

    public int getResCode() {
        return resCode;
    }

    public JSONObject getData() {
        return data;
    }

    public boolean isSuccess() {
        return resCode == 0;
    }

    /**
     * Empty or null input changes nothing, so resCode stays 0 and isSuccess reports true. A
     * missing rescode also reads as 0. Malformed text throws before any field changes.
     */
    public void parseJson(String jsonStr) throws JSONException {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        JSONObject json = new JSONObject(jsonStr);
        resCode = json.optInt("rescode");
        data = json.optJSONObject("data");
    }

    public String getMessage() {
        if (data != null) {
            // The message is cached after the first call, so a later parseJson that replaces data
            // does not refresh it.
            if (messageInfo == null) {
                messageInfo = new ResponseMessage();
                messageInfo.loadFromJson(data);
            }

            return messageInfo.getMessage();
        }

        return null;
    }
}

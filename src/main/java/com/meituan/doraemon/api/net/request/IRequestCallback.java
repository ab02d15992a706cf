package com.meituan.doraemon.api.net.request;

import org.json.JSONObject;

/**
 * Result listener: success delivers a JSON response, failure an integer code with message.
 */
public interface IRequestCallback {
    void onSuccess(JSONObject respData);
    void onFail(int code, String msg);
}

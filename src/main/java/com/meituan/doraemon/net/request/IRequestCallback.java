/*
 * Success returns a JSON response; failure returns a numeric code and a message.
 */
package com.meituan.doraemon.net.request;

import org.json.JSONObject;

public interface IRequestCallback {
    void onSuccess(JSONObject response);

    void onFail(int code, String msg);
}

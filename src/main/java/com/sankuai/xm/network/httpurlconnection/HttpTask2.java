package com.sankuai.xm.network.httpurlconnection;

import org.json.JSONObject;

/**
 * What a request to the IM server's HTTP side does with its answer: onPreExecute runs just before
 * it is sent (it may cancel it), then onSuccess with the answer's JSON (rescode 0) or onFailure.
 */
public abstract class HttpTask2 {
    public void onPreExecute() {
    }

    public abstract void onSuccess(JSONObject result) throws Exception;

    public abstract void onFailure(int code, String message);
}

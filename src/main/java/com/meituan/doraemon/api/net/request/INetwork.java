/*
 * Network entry points: each takes JSON request data and reports its result through an
 * IRequestCallback.
 */
package com.meituan.doraemon.api.net.request;

import org.json.JSONObject;

public interface INetwork {
    void request(JSONObject reqData, IRequestCallback requestCallback);
    void mapi(JSONObject reqData, IRequestCallback callback);
}

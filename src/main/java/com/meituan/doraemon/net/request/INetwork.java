/*
 * Two entry points, each taking a JSON description and reporting through IRequestCallback.
 */
package com.meituan.doraemon.net.request;

import org.json.JSONObject;

public interface INetwork {
    void request(JSONObject param, IRequestCallback callback);

    void mapi(JSONObject param, IRequestCallback callback);
}

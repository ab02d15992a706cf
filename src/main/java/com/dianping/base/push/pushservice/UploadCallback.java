/*
 * Lets a caller supply an upload's URL, headers and JSON body, then receive its success flag.
 */
package com.dianping.base.push.pushservice;

import java.net.HttpURLConnection;

import org.json.JSONObject;

interface UploadCallback {
    void onResult(boolean ok);
    void addHeader(HttpURLConnection handle);
    JSONObject getBody();
    String getUrl();
}

package com.dianping.dataservice.cache.impl;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.http.impl.BasicHttpResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A cached answer: the time it is stamped with, the stored bytes and the stored headers (a JSON
 * object of name to value).
 */
public class BasicCacheResponse extends BasicHttpResponse {

    private final long time;
    private final String headerJsonString;

    public BasicCacheResponse(long time, Object result, String headerJsonString, Object error) {
        super(0, result, parseHeaders(headerJsonString), error);
        this.time = time;
        this.headerJsonString = headerJsonString;
    }

    public long time() {
        return time;
    }

    public String headerJsonString() {
        return headerJsonString;
    }

    private static List<NameValuePair> parseHeaders(String json) {
        List<NameValuePair> headers = new ArrayList<>();
        if (json == null || json.length() == 0) {
            return headers;
        }
        try {
            JSONObject o = new JSONObject(json);
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                headers.add(new BasicNameValuePair(k, o.optString(k)));
            }
        } catch (Exception e) {
            // headers that do not parse are left out
        }
        return headers;
    }
}

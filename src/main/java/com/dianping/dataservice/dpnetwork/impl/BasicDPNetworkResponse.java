/*
 * An HTTP response for the DP network that also keeps the raw body bytes, a cache flag and a time
 * value, with the cache flag setting the label InnerHttpResponse.from() reports.
 */
package com.dianping.dataservice.dpnetwork.impl;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.dpnetwork.DPNetworkResponse;
import com.dianping.dataservice.http.impl.InnerHttpResponse;

import java.util.List;

/**
 * A DP network answer: status, body, headers, raw bytes and error, and whether (and when) it was
 * cached.
 */
public class BasicDPNetworkResponse extends InnerHttpResponse implements DPNetworkResponse {

    private final byte[] rawData;
    private final boolean isCache;
    private final long time;

    public BasicDPNetworkResponse(int statusCode, Object result, List<NameValuePair> headers, byte[] rawData, Object error) {
        // A network answer: not cached, with time 0, so from() reports "http".
        this(statusCode, result, headers, rawData, error, false, 0);
    }

    public BasicDPNetworkResponse(int statusCode, Object result, List<NameValuePair> headers, byte[] rawData, Object error,
                                  boolean isCache, long time) {
        // The source label follows the flag: isCache true gives "cache", false gives "http".
        super(statusCode, result, headers, error, isCache ? "cache" : "http");
        this.rawData = rawData;
        this.isCache = isCache;
        this.time = time;
    }

    @Override
    public byte[] rawData() {
        return rawData;
    }

    public boolean isCache() {
        return isCache;
    }

    public long time() {
        return time;
    }
}

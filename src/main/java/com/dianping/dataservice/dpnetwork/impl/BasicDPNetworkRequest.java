/*
 * A DP network request that passes its fields to DPNetworkRequest and adds an optional java.net
 * Proxy, which getProxy reports.
 */
package com.dianping.dataservice.dpnetwork.impl;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.dpnetwork.DPNetworkRequest;
import com.dianping.dataservice.mapi.CacheType;

import java.io.InputStream;
import java.net.Proxy;
import java.util.List;

/**
 * The usual DP network request; it may name a proxy to go through.
 */
public class BasicDPNetworkRequest extends DPNetworkRequest {

    private final Proxy proxy;

    public BasicDPNetworkRequest(String url, String method, InputStream body, CacheType cacheType, boolean cacheEnabled,
                                 List<NameValuePair> headers, long timeout, Proxy proxy) {
        super(url, method, body, cacheType, cacheEnabled, headers, timeout);
        this.proxy = proxy;
    }

    public BasicDPNetworkRequest(String url, String method, InputStream body, CacheType cacheType, boolean cacheEnabled,
                                 List<NameValuePair> headers) {
        // The shorter form passes a timeout of 0 and no proxy.
        this(url, method, body, cacheType, cacheEnabled, headers, 0, null);
    }

    @Override
    public Proxy getProxy() {
        // Null means no proxy: DefaultHttpService then opens the connection through
        // NvURLConnectionFactory instead of url.openConnection(proxy).
        return proxy;
    }
}

package com.dianping.dataservice.dpnetwork;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;

import java.io.InputStream;
import java.util.List;

/**
 * A request of the DP network: an HTTP request with the cache type it is run with.
 */
public abstract class DPNetworkRequest extends MApiRequest<Object> {

    protected DPNetworkRequest(String url, String method, InputStream body, CacheType cacheType, boolean cacheEnabled,
                               List<NameValuePair> headers, long timeout) {
        super(url, method, body, cacheType, cacheEnabled, headers, timeout);
    }

    /** Whether its statistics are left unreported; every request reports them here. */
    public boolean disableStatistics() {
        return false;
    }
}

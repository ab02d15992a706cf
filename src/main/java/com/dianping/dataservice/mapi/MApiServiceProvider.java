package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;

import java.util.List;

public abstract class MApiServiceProvider {

    /**
     * 获取默认的Base URL
     */
    public String getDefaultUrl() {
        // The base getSecureUrl returns null, so this is null unless a subclass overrides
        // getSecureUrl.
        return getSecureUrl(false);
    }

    /**
     * 获取BaseUrl
     *
     * @return base url
     */
    public abstract String getBaseUrl();

    /**
     * 获取BaseUrl
     *
     * @param ssl whether to use https or not
     * @return base url
     */
    public String getSecureUrl(boolean ssl) {
        return null;
    }

    /**
     * 获取公共请求头
     *
     * @return header list
     */
    public List<NameValuePair> getHeaders() {
        // Null by default: no common headers.
        return null;
    }
}

package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;
import com.dianping.configservice.ConfigService;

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
    public String getBaseUrl() {
        return null;
    }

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
        // The app's default headers; null by default: no common headers.
        return defaultHeaders();
    }

    /**
     * 获取公共请求头: the headers every mapi request carries (user agent, device, tokens, ...)
     */
    public List<NameValuePair> defaultHeaders() {
        return null;
    }

    /** The signed-in account's token, or null. */
    public String token() {
        return null;
    }

    /** The signed-in account's newer session token, or null. */
    public String newToken() {
        return null;
    }

    public String unionid() {
        return null;
    }

    /** The device id; isPut tells whether it may be created and stored when missing. */
    public String dpid(boolean isPut) {
        return null;
    }

    public String dpid() {
        return dpid(false);
    }

    /** The app id the monitor reports under. */
    public int monitorServiceAppId() {
        return 0;
    }

    public String monitorServiceUrl() {
        return null;
    }

    public ConfigService configService() {
        return null;
    }
}

/*
 * Builds network requests and, only in debuggable builds, sends them to developer-chosen hosts.
 * The override lazily fetches a MapiDebugConfig from the application's "mapi_debug" service and
 * swaps a matching fixed host prefix for the configured one. It then builds the request itself
 * with merged headers and caching disabled. With no config, or outside debug builds, it hands the
 * request to HttpServiceImpl unchanged.
 */
package com.dianping.base.app;

import android.content.Context;

import com.dianping.app.DPApplication;
import com.dianping.app.DeviceInfo;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpRequestData;
import com.dianping.http.HttpServiceImpl;
import com.dianping.nvnetwork.cache.CacheType;
import com.dianping.util.TextUtils;
import com.dianping.utils.UrlHelper;
import com.meituan.android.paladin.PaladinResources;

import java.util.HashMap;

public class DebugHttpRequestFactory extends HttpServiceImpl {
    /**
     * Cached after the first successful lookup; while the service returns null it stays null and
     * the lookup repeats on every request.
     */
    MapiDebugConfig config;

    static {
        PaladinResources.record("fd1a51d22da8017a2d0373eb267ddd9c");
    }

    public DebugHttpRequestFactory(Context context) {
        super(context);
    }

    // In debug builds, requests to the known API hosts are redirected to the hosts set in the debug config.
    @Override
    protected com.dianping.nvnetwork.Request buildRequest(HttpRequestData httpRequestData) {
        if (DeviceInfo.isDebuggable()) {
            String url;
            // Looked up lazily so the "mapi_debug" service only has to exist by the time the first
            // debug request is built.
            if (this.config == null)
                this.config = (MapiDebugConfig) DPApplication.instance().getService("mapi_debug");
            url = httpRequestData.getUrl();
            // Without a debug config there is nothing to redirect, so the parent builds the
            // request as usual.
            if (this.config == null)
                return super.buildRequest(httpRequestData);
            String newUrl = url;
            if (!TextUtils.isEmpty(this.config.lApiHost) && url.startsWith("https://l.api.service.example/"))
                newUrl = url.replace("https://l.api.service.example/", this.config.lApiHost);
            if (!TextUtils.isEmpty(this.config.mApiHost) && url.startsWith("https://m.api.service.example/"))
                newUrl = url.replace("https://m.api.service.example/", this.config.mApiHost);
            if (!TextUtils.isEmpty(this.config.mapiHost) && url.startsWith("https://mapi.service.example/"))
                newUrl = url.replace("https://mapi.service.example/", this.config.mapiHost);
            if (!TextUtils.isEmpty(this.config.mHost) && url.startsWith("https://m.service.example/"))
                newUrl = url.replace("https://m.service.example/", this.config.mHost);
            if (!TextUtils.isEmpty(this.config.apiPHost) && url.startsWith("https://api.p.service.example/"))
                newUrl = url.replace("https://api.p.service.example/", this.config.apiPHost);
            if (!TextUtils.isEmpty(this.config.kfHost) && url.startsWith("https://kf.service.example/"))
                newUrl = url.replace("https://kf.service.example/", this.config.kfHost);
            if (!TextUtils.isEmpty(this.config.eHost) && url.startsWith("https://e.service.example/"))
                newUrl = url.replace("https://e.service.example/", this.config.eHost);
            if (!TextUtils.isEmpty(this.config.apieHost) && url.startsWith("https://apie.service.example/"))
                newUrl = url.replace("https://apie.service.example/", this.config.apieHost);
            if (!TextUtils.isEmpty(this.config.apiEHost) && url.startsWith("https://api.e.service.example/"))
                newUrl = url.replace("https://api.e.service.example/", this.config.apiEHost);
            // Starts with a form content type that the request's own headers can overwrite, since
            // both use lowercase keys.
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("content-type", "application/x-www-form-urlencoded");
            if (httpRequestData.getHeaders() != null) {
                // Names are lowercased so a request header "Content-Type" replaces the default
                // instead of sitting beside it.
                for (com.dianping.apache.http.NameValuePair httpNameValuePair : httpRequestData.getHeaders())
                    hashMap.put(httpNameValuePair.getName().toLowerCase(), httpNameValuePair.getValue());
            }
            // Records the host of the url before redirection, so the receiving server can see
            // which host the call was meant for.
            hashMap.put("MKOriginHost", UrlHelper.toOriginHost(httpRequestData.getUrl()));
            hashMap.put("MKScheme", "https");
            hashMap.put("MKUnionId", DeviceInfo.getUuid());
            hashMap.put("MKAppID", "3");
            // Stays false unless the data is an HttpRequest, in which case it takes that request's
            // isEnabled() value.
            boolean disableStatistics = false;
            if (httpRequestData instanceof HttpRequest)
                disableStatistics = ((HttpRequest) httpRequestData).isEnabled();
            // Uses the possibly redirected url; caching is turned off for every debug request, and
            // a long timeout is narrowed to int.
            return new com.dianping.nvnetwork.Request.Builder().url(newUrl).method(httpRequestData.getMethod()).input(httpRequestData.getBody()).defaultCacheType(CacheType.DISABLED).timeout((int) httpRequestData.getTimeout()).disableStatistics(disableStatistics).headers(hashMap).build();
        }
        // Non-debuggable builds never read the debug config.
        return super.buildRequest(httpRequestData);
    }
}

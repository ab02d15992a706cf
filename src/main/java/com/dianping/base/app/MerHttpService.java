/*
 * Converts outgoing HTTP requests into network-library requests, and in debug builds redirects
 * known API hosts to hosts configured on the debug agent. transferRequest fetches that agent from
 * the application service registry the first time it is needed and keeps it in a field. If the
 * build is not a debug build or no agent is found, conversion goes to the parent class unchanged.
 * With an agent present, the URL is rewritten by prefix and headers are merged over a default
 * content type. Routing headers naming the original host are added, and the request is built with
 * caching disabled.
 */
package com.dianping.base.app;

import android.content.Context;

import com.dianping.apache.http.NameValuePair;
import com.dianping.app.DPApplication;
import com.dianping.app.Environment;
import com.dianping.dataservice.http.BasicHttpRequest;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.http.JLADefaultHttpService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.cache.CacheType;
import com.dianping.util.TextUtils;
import com.dianping.utils.DPDomainUtils;
import com.meituan.android.paladin.b;

import java.util.HashMap;

public class MerHttpService extends JLADefaultHttpService {
    static {
        b.a("fd1a51d22da8017a2d0373eb267ddd9c");
    }

    /**
     * Set only after a lookup returns an agent; while the registry returns nothing it stays null,
     * and the lookup is tried again on the next debug request.
     */
    MerMApiDebug merMApiDebug;

    public MerHttpService(Context context) {
        super(context);
    }

    @Override
    protected Request transferRequest(HttpRequest request) {
        if (Environment.isDebug()) {
            if(merMApiDebug == null) {
                merMApiDebug = (MerMApiDebug) DPApplication.instance().getService("mapi_debug");
            }

            // The unmodified URL is kept apart from url so that every prefix test below runs
            // against the request's own address.
            String originUrl = request.url();
            String url = originUrl;

            if(merMApiDebug != null) {
                // every rule checks and rewrites the original URL; the last matching rule wins
                if(!TextUtils.isEmpty(merMApiDebug.locateDebugDomain) && originUrl.startsWith("https://l.api.merchant.example/")) {
                    url = originUrl.replace("https://l.api.merchant.example/", merMApiDebug.locateDebugDomain);
                }
                if(!TextUtils.isEmpty(merMApiDebug.switchDomain) && originUrl.startsWith("https://m.api.merchant.example/")) {
                    url = originUrl.replace("https://m.api.merchant.example/", merMApiDebug.switchDomain);
                }
                if(!TextUtils.isEmpty(merMApiDebug.mapiDomain) && originUrl.startsWith("https://mapi.merchant.example/")) {
                    url = originUrl.replace("https://mapi.merchant.example/", merMApiDebug.mapiDomain);
                }
                if(!TextUtils.isEmpty(merMApiDebug.oneDebugDomain) && originUrl.startsWith("https://m.merchant.example/")) {
                    url = originUrl.replace("https://m.merchant.example/", merMApiDebug.oneDebugDomain);
                }
                if(!TextUtils.isEmpty(merMApiDebug.twoDebugDomain) && originUrl.startsWith("https://api.p.merchant.example/")) {
                    url = originUrl.replace("https://api.p.merchant.example/", merMApiDebug.twoDebugDomain);
                }
                if(!TextUtils.isEmpty(merMApiDebug.threeDebugDomain) && originUrl.startsWith("https://kf.merchant.example/")) {
                    url = originUrl.replace("https://kf.merchant.example/", merMApiDebug.threeDebugDomain);
                }
                if(!TextUtils.isEmpty(merMApiDebug.fourDebugDomain) && originUrl.startsWith("https://e.merchant.example/")) {
                    url = originUrl.replace("https://e.merchant.example/", merMApiDebug.fourDebugDomain);
                }
                if(!TextUtils.isEmpty(merMApiDebug.fiveDebugDomain) && originUrl.startsWith("https://apie.merchant.example/")) {
                    url = originUrl.replace("https://apie.merchant.example/", merMApiDebug.fiveDebugDomain);
                }
                if (!TextUtils.isEmpty(merMApiDebug.wbcDebugDomain) && originUrl.startsWith("https://api.e.merchant.example/")) {
                    url = originUrl.replace("https://api.e.merchant.example/", merMApiDebug.wbcDebugDomain);
                }

                // The default content type goes in first, so a content-type header on the request,
                // lowercased below, overwrites it.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("content-type", "application/x-www-form-urlencoded");
                if(request.headers() != null) {
                    for (NameValuePair nvp : request.headers()) {
                        // Names are lowercased, so headers that differ only in case collapse into
                        // one entry, and the later one wins.
                        headers.put(nvp.getName().toLowerCase(), nvp.getValue());
                    }
                }
                // Built from request.url(), not from the rewritten url, so this header still
                // describes the original host after a redirect.
                headers.put("MKOriginHost", DPDomainUtils.getUrlWithoutQueryAndScheme(request.url()));
                headers.put("MKScheme", "https");
                headers.put("MKUnionId", Environment.uuid());
                headers.put("MKAppID", "3");
                // Only BasicHttpRequest exposes the statistics opt-out; any other request type
                // keeps statistics enabled.
                boolean disableStatistics = false;
                if (request instanceof BasicHttpRequest) {
                    disableStatistics = ((BasicHttpRequest) request).disableCatUpload();
                }
                // Caching is turned off for every request that passes through this branch, and the
                // request's timeout is cast to int.
                return new Request.Builder()
                        .url(url)
                        .method(request.method())
                        .input(request.input())
                        .defaultCacheType(CacheType.DISABLED)
                        .timeout((int)request.timeout())
                        .disableStatistics(disableStatistics)
                        .headers(headers)
                        .build();
            }else {
                // Debug build but no agent registered: no rewrite and no routing headers.
                return super.transferRequest(request);
            }
        } else {
            return super.transferRequest(request);
        }
    }
}

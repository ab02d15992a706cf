/*
 * Configures the API service: it fixes the app id, gets tokens from the account service, chooses
 * the user agent and owns a debug agent created on demand. hackRequest signs a request unless its
 * body is a ChainInputStream. Once the agent exists, it swaps known hosts for configured debug
 * hosts, then either prefixes a mock URL or attaches routing headers. Until getMApiDebugAgent is
 * first called, merMApiDebug is null, so hackRequest returns the signed URL untouched and
 * userAgent returns the default.
 */
package com.dianping.base.app;

import android.content.Context;

import com.dianping.app.Environment;
import com.dianping.autotest.MockStorage;
import com.dianping.common.CommonMApiServiceFactory;
import com.dianping.dataservice.mapi.MApiDebugAgent;
import com.dianping.nvnetwork.Request;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.util.ChainInputStream;
import com.dianping.util.TextUtils;
import com.dianping.utils.ApiModelTools;
import com.dianping.utils.DPDomainUtils;
import com.meituan.android.paladin.b;

import java.util.HashMap;

public class MerMApiServiceFactory extends CommonMApiServiceFactory {

    MerMApiDebug merMApiDebug;

    static {
        b.a("a8d51c4649cbe4fcc28d0c3279ade467");
    }

    /**
     * The same app id is sent as the MKAppID header here and in MerHttpService.
     */
    @Override
    public int getNetSdkAppId() {
        return 3;
    }

    @Override
    public String hackRequest(Request request) {
        String url;
        // Bodies of type ChainInputStream skip signing and the SIUA header; every other request is
        // signed, including one with no body.
        if (request.input() != null && request.input() instanceof ChainInputStream) {
            url = request.url();
        } else {
            try {
                // The returned Request replaces the local reference, so the header added next and
                // every later use of request, including the routing headers, apply to the signed
                // request.
                request = ApiModelTools.signRequestForBabel(request);
                request.addHeaders(ApiModelTools.addSiua());
            } catch (Exception e) {
                // A signing failure is printed and swallowed; the request carries on in whatever
                // state it reached, and its URL is read below either way.
                e.printStackTrace();
            }
            url = request.url();
        }
        String originUrl = url;

        if (merMApiDebug != null) {
            // every rule checks and rewrites the original URL; the last matching rule wins
            if (!TextUtils.isEmpty(merMApiDebug.locateDebugDomain) && isHostEqual("https://l.api.merchant.example/", originUrl)) {
                url = originUrl.replace(getHost("https://l.api.merchant.example/"), getHost(merMApiDebug.locateDebugDomain));
            }
            if (!TextUtils.isEmpty(merMApiDebug.switchDomain) && isHostEqual("https://m.api.merchant.example/", originUrl)) {
                url = originUrl.replace(getHost("https://m.api.merchant.example/"), getHost(merMApiDebug.switchDomain));
            }
            if (!TextUtils.isEmpty(merMApiDebug.mapiDomain) && isHostEqual("https://mapi.merchant.example/", originUrl)) {
                url = originUrl.replace(getHost("https://mapi.merchant.example/"), getHost(merMApiDebug.mapiDomain));
            }
            if (!TextUtils.isEmpty(merMApiDebug.oneDebugDomain) && isHostEqual("https://m.merchant.example/", originUrl)) {
                url = originUrl.replace(getHost("https://m.merchant.example/"), getHost(merMApiDebug.oneDebugDomain));
            }
            if (!TextUtils.isEmpty(merMApiDebug.twoDebugDomain) && isHostEqual("https://api.p.merchant.example/", originUrl)) {
                url = originUrl.replace(getHost("https://api.p.merchant.example/"), getHost(merMApiDebug.twoDebugDomain));
            }
            if (!TextUtils.isEmpty(merMApiDebug.threeDebugDomain) && isHostEqual("https://kf.merchant.example/", originUrl)) {
                url = originUrl.replace(getHost("https://kf.merchant.example/"), getHost(merMApiDebug.threeDebugDomain));
            }
            if (!TextUtils.isEmpty(merMApiDebug.fourDebugDomain) && isHostEqual("https://e.merchant.example/", originUrl)) {
                url = originUrl.replace(getHost("https://e.merchant.example/"), getHost(merMApiDebug.fourDebugDomain));
            }
            if (!TextUtils.isEmpty(merMApiDebug.fiveDebugDomain) && isHostEqual("https://apie.merchant.example/", originUrl)) {
                url = originUrl.replace(getHost("https://apie.merchant.example/"), getHost(merMApiDebug.fiveDebugDomain));
            }
            if (!TextUtils.isEmpty(merMApiDebug.wbcDebugDomain) && isHostEqual("https://api.e.merchant.example/", originUrl)) {
                url = originUrl.replace(getHost("https://api.e.merchant.example/"), getHost(merMApiDebug.wbcDebugDomain));
            }

            // When the mock switch is on in a debug build, the routing headers are skipped even if
            // no mock URL is set.
            if(Environment.isDebug() && MockStorage.INSTANCE.getMockSwitch(MerBaseApplication.instance())) {
                String mockUrl = MockStorage.INSTANCE.getMockUrl(MerBaseApplication.instance());
                if (!TextUtils.isEmpty(mockUrl)) {
                    url = mockUrl + url;
                }
            } else {
                HashMap<String, String> headers = new HashMap<>();
                // Uses request.url(), the signed URL before any host swap, so the header names the
                // original host.
                headers.put("MKOriginHost", DPDomainUtils.getUrlWithoutQueryAndScheme(request.url()));
                headers.put("MKScheme", "https");
                headers.put("MKUnionId", Environment.uuid());
                headers.put("MKAppID", "3");
                request.addHeaders(headers);
            }
        }
        return url;
    }

    @Override
    public String userAgent() {

        // A non-empty override on the debug agent takes precedence over the environment's user
        // agent.
        if (merMApiDebug != null
                && !TextUtils.isEmpty(merMApiDebug.userAgentDebug)) {
            return merMApiDebug.userAgentDebug;
        } else {
            return Environment.mapiUserAgent();
        }
    }

    @Override
    public String getToken(Context context) {
        // Each call asks DefaultAccountService.getInstance for the token; nothing is cached here.
        return (DefaultAccountService.getInstance(context)).token();
    }

    @Override
    public String getNewToken(Context context) {
        return (DefaultAccountService.getInstance(context)).newToken();
    }

    @Override
    public MApiDebugAgent getMApiDebugAgent() {
        // Created on the first call and returned on every later call, so debug settings written
        // through it persist for this factory.
        if(merMApiDebug == null) {
            merMApiDebug = new MerMApiDebug();
        }
        return merMApiDebug;
    }

    /**
     * Compares the host parts, including any port, as exact strings, so hosts that differ only in
     * case do not match; returns false when either URL is null or empty.
     */
    private Boolean isHostEqual(String url, String url1) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url1)) {
            return false;
        }

        String url_host = getHost(url);
        String url1_host = getHost(url1);

        return url_host.equals(url1_host);
    }

    private String getHost(String url) {
        return TextUtils.isEmpty(url) ? "" : url.split("://")[1].split("/")[0];
    }

}

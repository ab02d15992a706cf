/*
 * Acts as the MAPI configuration: it rewrites request URLs, supplies the user agent and tokens,
 * and owns a MapiDebugConfig that doubles as the user session. buildUrl first wraps the request
 * through QcsHelper and adds its headers, then swaps a known service host for the debug host
 * configured for it. Finally it either prefixes the url for auto-testing in debug builds or
 * attaches origin-host headers. The config exists only after getUserSession has been called, so
 * earlier calls leave URLs and MK headers untouched.
 */
package com.dianping.base.app;

import android.content.Context;

import com.dianping.app.DeviceInfo;
import com.dianping.autotest.helper.AutoTestHelper;
import com.dianping.common.AbstractMapiConfig;
import com.dianping.dataservice.mapi.UserSession;
import com.dianping.serviceimpl.account.AccountManager2;
import com.dianping.util.ConcatInputStream;
import com.dianping.util.TextUtils;
import com.dianping.utils.QcsHelper;
import com.dianping.utils.UrlHelper;
import com.meituan.android.paladin.PaladinResources;

import java.util.HashMap;

public class MapiUrlRewriter extends AbstractMapiConfig {

    /**
     * Shared by buildUrl and getUserAgent; only getUserSession creates it.
     */
    MapiDebugConfig config;

    static {
        PaladinResources.record("a8d51c4649cbe4fcc28d0c3279ade467");
    }

    // Redirects known API hosts to the hosts set in the debug config; each check looks at the original url.
    @Override
    public String buildUrl(com.dianping.nvnetwork.Request request) {
        // Requests whose body is already a ConcatInputStream skip wrapping, which keeps a wrapped
        // body from being wrapped again.
        if (request.input() == null || !(request.input() instanceof ConcatInputStream)) {
            try {
                request = QcsHelper.wrapRequest(request);
                request.addHeaders(QcsHelper.getQcsMap());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String url = request.url();
        // Returning here also skips the auto-test prefix and the MK headers below.
        if (this.config == null) {
            return url;
        }
        String newUrl = url;

        if (!TextUtils.isEmpty(this.config.lApiHost) && isSameHost("https://l.api.service.example/", url))
            newUrl = url.replace(extractHost("https://l.api.service.example/"),
                    extractHost(this.config.lApiHost));
        if (!TextUtils.isEmpty(this.config.mApiHost) && isSameHost("https://m.api.service.example/", url))
            newUrl = url.replace(extractHost("https://m.api.service.example/"),
                    extractHost(this.config.mApiHost));
        if (!TextUtils.isEmpty(this.config.mapiHost) && isSameHost("https://mapi.service.example/", url))
            newUrl = url.replace(extractHost("https://mapi.service.example/"),
                    extractHost(this.config.mapiHost));
        if (!TextUtils.isEmpty(this.config.mHost) && isSameHost("https://m.service.example/", url))
            newUrl = url.replace(extractHost("https://m.service.example/"),
                    extractHost(this.config.mHost));
        if (!TextUtils.isEmpty(this.config.apiPHost) && isSameHost("https://api.p.service.example/", url))
            newUrl = url.replace(extractHost("https://api.p.service.example/"),
                    extractHost(this.config.apiPHost));
        if (!TextUtils.isEmpty(this.config.kfHost) && isSameHost("https://kf.service.example/", url))
            newUrl = url.replace(extractHost("https://kf.service.example/"),
                    extractHost(this.config.kfHost));
        if (!TextUtils.isEmpty(this.config.eHost) && isSameHost("https://e.service.example/", url))
            newUrl = url.replace(extractHost("https://e.service.example/"),
                    extractHost(this.config.eHost));
        if (!TextUtils.isEmpty(this.config.apieHost) && isSameHost("https://apie.service.example/", url))
            newUrl = url.replace(extractHost("https://apie.service.example/"),
                    extractHost(this.config.apieHost));
        if (!TextUtils.isEmpty(this.config.apiEHost) && isSameHost("https://api.e.service.example/", url))
            newUrl = url.replace(extractHost("https://api.e.service.example/"),
                    extractHost(this.config.apiEHost));
        // In debug auto-test mode a non-empty prefix is put before the whole url and no MK headers
        // are added.
        if (DeviceInfo.isDebuggable() && AutoTestHelper.isEnabled(MerBaseApplication.instance())) {
            String prefix = AutoTestHelper.getPrefix(MerBaseApplication.instance());
            if (!TextUtils.isEmpty(prefix))
                newUrl = prefix + newUrl;
        } else {
            // Headers carry the host the request originally named, so it survives the rewrite
            // above.
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("MKOriginHost", UrlHelper.toOriginHost(request.url()));
            hashMap.put("MKScheme", "https");
            hashMap.put("MKUnionId", DeviceInfo.getUuid());
            hashMap.put("MKAppID", "3");
            request.addHeaders(hashMap);
        }
        return newUrl;
    }

    @Override
    public String getUserAgent() {
        // A non-empty configured channel overrides the device user agent; a missing config or
        // empty channel falls back to it.
        String channel = this.config != null ? this.config.channel : null;
        channel = !TextUtils.isEmpty(channel) ? channel : DeviceInfo.getUserAgent();
        return channel;
    }

    @Override
    public String getToken(Context context) {
        return AccountManager2.getInstance(context).getAccountToken();
    }

    @Override
    public String getNewToken(Context context) {
        // Returns the account's session key, whereas getToken returns the account token.
        return AccountManager2.getInstance(context).getSessionKey();
    }

    @Override
    public UserSession getUserSession() {
        // Created lazily and kept, so every caller gets the same instance and changes made through
        // it reach buildUrl.
        if (config == null) {
            config = new MapiDebugConfig();
        }
        return config;
    }

    /**
     * Compares hosts including any port, returning false when either string is null or empty.
     */
    private Boolean isSameHost(String url1, String url2) {
        if (TextUtils.isEmpty(url1) || TextUtils.isEmpty(url2)) {
            return false;
        }
        return extractHost(url1).equals(extractHost(url2));
    }

    private String extractHost(String url) {
        if (TextUtils.isEmpty(url))
            return "";
        String[] array = url.split("://");
        array = array[1].split("/");
        return array[0];
    }
}

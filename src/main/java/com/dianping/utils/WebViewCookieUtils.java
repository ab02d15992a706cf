/*
 * Writes the current account, app, device and location values as WebView cookies on each of a
 * fixed set of domains. updateDefaultCookie gathers the values into a map, using location() for
 * coordinates, and hands the map to setCookie. setCookie writes one name=value cookie per key per
 * domain and then syncs. One shared instance is reached through instance().
 */
package com.dianping.utils;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dianping.app.DPApplication;
import com.dianping.app.Environment;
import com.dianping.base.app.NovaApplication;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.model.Location;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.util.DeviceUtils;
import com.meituan.android.paladin.b;

import java.util.HashMap;

public class WebViewCookieUtils {

    private final String TAG = WebViewCookieUtils.class.getName();
    /**
     * Created on the first call to instance(); the private constructor means no other instance is
     * made.
     */
    private static WebViewCookieUtils _instance;

    private WebViewCookieUtils() {

    }

    static {
        b.a("73b7c2aa6002f9ba88b4962f64eb6229");
    }

    /**
     * Every call after the first returns the same object.
     */
    public static WebViewCookieUtils instance() {
        if (_instance == null) {
            _instance = new WebViewCookieUtils();
        }
        return _instance;
    }


    public void setCookie(HashMap<String, String> map) {
        CookieSyncManager cookieSyncManager;

        try {
            // A sync manager is needed before any cookie is written; if creating it throws, the
            // error is logged and no cookie is set.
            cookieSyncManager = CookieSyncManager.createInstance(NovaApplication.instance());
        } catch (Exception e) {
            NovaCodeLog.e(WebViewCookieUtils.class, "set Cookie error:" + e.getMessage());
            return;
        }

        if (cookieSyncManager == null) {
            return;
        }

        try {

            // Every key is written to every domain, so a map of 3 keys across the 6 domains makes
            // 18 setCookie calls; a null value is formatted as the text "null".
            for (String domain : DOMAIN_COOKIE) {
                for (String key : map.keySet()) {
                    CookieManager.getInstance().setCookie(domain, String.format("%s=%s", key, map.get(key)));
                }
            }

            // Runs only if all writes succeed; an exception in the loop skips the remaining writes
            // and this sync, and is logged below.
            cookieSyncManager.sync();
        } catch (Exception e) {
            NovaCodeLog.e(WebViewCookieUtils.class, "cookie", "set Cookie error:" + e.getMessage());
        }
    }

    private static final String[] DOMAIN_COOKIE = new String[]{".51ping.com", ".dianping.com", ".alpha.dp", ".meituan.com",
            ".sankuai.com", ".sankuai.info"};

    public void updateDefaultCookie() {
        HashMap<String, String> map = new HashMap<>();
        DefaultAccountService accountService = DPApplication.instance().accountService();
        if (accountService != null) {
            // token and edper both carry the same value from the account service.
            map.put("token", accountService.edper());
            map.put("edper", accountService.edper());
            map.put("customerid", accountService.customerId() + "");
            map.put("usertype", accountService.userType() + "");
            map.put("id", accountService.shopId() + "");
            map.put("shopaccountid", accountService.shopAccountId() + "");
            map.put("shopid", accountService.shopId() + "");
        }

        // These entries are added even when there is no account service, so setCookie always
        // receives a non-empty map.
        map.put("version", Environment.versionName());
        map.put("agent", "dpmerchant_" + "android");
        map.put("deviceid", DeviceUtils.imei());
        map.put("dpid", DeviceUtils.dpid());

        // location() is called again for each field, and each call reads the location service
        // anew; a null result leaves out all three coordinate cookies.
        if (location() != null) {
            map.put("longitude", location().longitude() + "");
            map.put("latitude", location().latitude() + "");
            map.put("accuracy", location().accuracy() + "");
        }
        setCookie(map);
    }


    /**
     * Any exception along the chain, including a missing location object, is logged and turned
     * into null.
     */
    public Location location() {
        try {
            return NovaApplication.instance().locationService().location().decodeToObject(Location.DECODER);
        } catch (Exception e) {
            DSLog.e(TAG, e.getMessage());
            return null;
        }
    }

}

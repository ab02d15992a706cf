package com.dianping.utils;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.dianping.base.app.MerBaseApplication;

/**
 * Keeps the merchant's login token in the web cookies of the app's own hosts, so the app's web
 * pages see who is signed in (and see no one once signed out).
 */
public class CookieHelper {
    private static final CookieHelper INSTANCE = new CookieHelper();

    public static CookieHelper getInstance() {
        return INSTANCE;
    }

    public void setAccountCookies() {
        String token = MerBaseApplication.instance().accountService().edper();
        CookieManager cookieManager = CookieManager.getInstance();
        for (String host : DPDomainUtils.DP_HOSTS) {
            String cookie = TextUtils.isEmpty(token) ? "edper=; Max-Age=0" : "edper=" + token;
            cookieManager.setCookie("https://" + host, cookie + "; Domain=." + host + "; Path=/");
        }
        cookieManager.flush();
    }
}

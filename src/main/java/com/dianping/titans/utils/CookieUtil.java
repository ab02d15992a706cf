package com.dianping.titans.utils;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.net.HttpCookie;
import java.util.List;

/**
 * The web view's cookies that requests sent for a page (over Shark) bring back.
 */
public class CookieUtil {

    /** Stores each cookie for its domain and path, as a page's own response would have set it. */
    public static void setWebViewCookiesForShark(List<HttpCookie> cookies) {
        if (cookies == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        for (HttpCookie cookie : cookies) {
            if (cookie == null || TextUtils.isEmpty(cookie.getDomain())) {
                continue;
            }
            StringBuilder value = new StringBuilder(cookie.getName()).append('=').append(cookie.getValue());
            value.append("; domain=").append(cookie.getDomain());
            value.append("; path=").append(TextUtils.isEmpty(cookie.getPath()) ? "/" : cookie.getPath());
            if (cookie.getMaxAge() >= 0) {
                value.append("; max-age=").append(cookie.getMaxAge());
            }
            if (cookie.getSecure()) {
                value.append("; secure");
            }
            String host = cookie.getDomain().startsWith(".") ? cookie.getDomain().substring(1) : cookie.getDomain();
            cookieManager.setCookie((cookie.getSecure() ? "https://" : "http://") + host, value.toString());
        }
        cookieManager.flush();
    }
}

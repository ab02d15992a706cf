package com.sankuai.meituan.android.knb.listener;

/**
 * Decides whether a url's page is trusted with every bridge method (set on KNBDebugHelper while
 * debugging, to trust pages of any host).
 */
public interface UrlChecker {
    boolean isTrusted(String url);
}

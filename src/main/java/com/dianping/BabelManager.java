/*
 * Singleton that rewrites http URLs to https when enabled, except URLs that exactly match an entry
 * in a blacklist; configure it through the setters, then pass URLs to getHttpsUrl.
 */
package com.dianping;

import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class BabelManager {

    private boolean isHttps = false;
    private List<String> mBlackList = new ArrayList<>();

    static {
        b.a("9243fe188769e07855f200c05e154808");
    }

    private BabelManager() {
    }

    public void setUseHttps(boolean isHttps) {
        this.isHttps = isHttps;
    }

    /**
     * Null or empty lists are ignored, so the previous list stays and cannot be cleared through
     * this method.
     */
    public void setBlackList(List<String> blackList) {
        // 避免設置錯誤
        if (blackList != null && blackList.size() > 0) mBlackList = blackList;
    }

    public static BabelManager getInstance() {
        return ApiManagerHandler.instance;
    }

    public String getHttpsUrl(String url) {
        // url在黑名單裏則直接返回
        if (mBlackList.contains(url)) return url;
        if (isHttps) {
            // Replaces every "http:" in the string, not only the scheme.
            url = url.replace("http:", "https:");
        }
        return url;
    }

    private static class ApiManagerHandler {
        private static BabelManager instance = new BabelManager();
    }
}

/*
 * Rewrites http URLs to https for one shared instance, created lazily through a holder class. When
 * constructed, forceHttps is false and the whitelist is empty, so rewriteUrl returns its argument
 * unchanged.
 */
package com.dianping;

import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.List;

public class HttpsRewriter {
    private boolean forceHttps;
    private List<String> httpsWhitelist;

    static {
        PaladinResources.register("9243fe188769e07855f200c05e154808");
    }

    private HttpsRewriter() {
        this.forceHttps = false;
        this.httpsWhitelist = new ArrayList<>();
    }

    public static HttpsRewriter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // Whitelisted URLs are returned unchanged; others switch to https only when forced.
    public String rewriteUrl(String str) {
        return this.httpsWhitelist.contains(str) ? str : this.forceHttps ? str.replace("http:", "https:") : str;
    }

    /**
     * The JVM initialises this class on the first getInstance call, which creates the instance at
     * that point.
     */
    private static class SingletonHolder {
        private static HttpsRewriter INSTANCE = new HttpsRewriter();
    }
}

package com.dianping.utils;

/**
 * Splits a URL into the parts the debug domain switch and the request headers use.
 */
public class DPDomainUtils {

    /** Hosts of the app's own pages and APIs. */
    static final String[] DP_HOSTS = {"dianping.com", "merchant.example", "shop.example"};

    /**
     * The URL up to and including the "/" after its host, with whatever stood before the scheme:
     * "https://e.shop.example/a/b?c=1" gives "https://e.shop.example/". A URL with no path gets the
     * "/" added.
     */
    public static String getUrlWithoutQuery(String url) {
        if (url == null) {
            return "";
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int end = hostEnd(url, start + 3);
        return url.substring(0, end) + "/";
    }

    /** The host (with its port, if any) of the URL: "https://e.shop.example/a?b" gives "e.shop.example". */
    public static String getUrlWithoutQueryAndScheme(String url) {
        if (url == null) {
            return "";
        }
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        return url.substring(start, hostEnd(url, start));
    }

    /** True when the URL's host is one of the app's own domains or below one. */
    public static boolean isFromDP(String url) {
        String host = getUrlWithoutQueryAndScheme(url).toLowerCase(java.util.Locale.ROOT);
        int port = host.indexOf(':');
        if (port >= 0) {
            host = host.substring(0, port);
        }
        for (String dp : DP_HOSTS) {
            if (host.equals(dp) || host.endsWith("." + dp)) {
                return true;
            }
        }
        return false;
    }

    private static int hostEnd(String url, int from) {
        int end = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, from);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return end;
    }
}

package com.dianping.utils;

/**
 * URL parts for request headers.
 */
public class UrlHelper {

    /** The host the request was first addressed to, as sent in the MKOriginHost header. */
    public static String toOriginHost(String url) {
        return DPDomainUtils.getUrlWithoutQueryAndScheme(url);
    }
}

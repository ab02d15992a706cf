package com.dianping.titans.utils;

/**
 * The web container's server addresses that a setting may change.
 */
public final class UrlConstants {
    /** The offline bundle server that production updates ask. */
    public static String offlineBundlesUrl = Constants.BUNDLE_URL;

    private UrlConstants() {
    }
}

package com.dianping.titans.utils;

/**
 * The web container's fixed addresses.
 */
public final class Constants {
    /** The offline bundle server: posted the scopes, groups and local hashes, it answers each bundle's state. */
    public static final String BUNDLE_URL = "https://bundle.example/bundles/v2";

    private Constants() {
    }
}

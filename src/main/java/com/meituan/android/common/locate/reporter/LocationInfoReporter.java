package com.meituan.android.common.locate.reporter;

import okhttp3.OkHttpClient;

/**
 * What a locator hands its positions to, for the SDK's reports; it also holds the one HTTP client
 * the SDK's own requests share. The locators built here (the Google one) give no positions.
 */
public class LocationInfoReporter {

    private static volatile OkHttpClient sClient;

    /** The SDK's shared HTTP client (OkHttp clients may be used from any thread). */
    public static OkHttpClient getThreadSafeClient() {
        if (sClient == null) {
            synchronized (LocationInfoReporter.class) {
                if (sClient == null) {
                    sClient = new OkHttpClient();
                }
            }
        }
        return sClient;
    }
}

/*
 * Holds one process-wide provider that pay code reads through getProvider(), which throws until
 * config() has stored a non-null provider. config() also builds the HTTP client from the factory,
 * adds a request interceptor made from the context and provider, and hands that client to the
 * provider.
 */
package com.meituan.android.paycommon.lib.config;

import android.content.Context;

import com.meituan.android.paycommon.lib.MTPayHttpRequestInterceptor;
import com.meituan.android.paycommon.lib.request.HttpClientFactory;

import org.apache.http.impl.client.AbstractHttpClient;

/**
 * pay使用前，需使用此类进行初始化
 */
public class MTPayConfig {

    private static MTPayProvider provider;

    public static MTPayProvider getProvider() {
        if(provider == null) {
            throw new IllegalStateException("must config MTProvider by MTPayConfig.config()");
        }
        return provider;
    }

    public static void config(Context context, MTPayProvider provider) {
        // A null provider is ignored, so any provider stored earlier stays in place and no client
        // is built.
        if(provider != null) {
            MTPayConfig.provider = provider;

            AbstractHttpClient httpClient = HttpClientFactory.get(context);
            httpClient.addRequestInterceptor(new MTPayHttpRequestInterceptor(context, provider));
            MTPayConfig.provider.setClient(httpClient);
        }
    }

}

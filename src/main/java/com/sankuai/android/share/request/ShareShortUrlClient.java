/*
 * Process-wide client that builds one Retrofit instance from the shared call factory and the Gson
 * converter, then creates short-link lookup calls that decode to ShareShortUrlResult.
 */
package com.sankuai.android.share.request;

import android.content.Context;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;

public class ShareShortUrlClient {

    static {
        com.meituan.android.paladin.b.a("4af214372091858a7c0c06cf9909b5d2");
    }

    private static volatile ShareShortUrlClient instance;

    private Retrofit retrofit;

    private ShareShortUrlClient(Context context) {
        retrofit = new Retrofit.Builder()
                .baseUrl("https://share-api.example")
                .callFactory(RawCallFactoryHolder.getCallFactory(context))
                .addConverterFactory(ConverterFactoryHolder.getConverterFactory())
                .build();
    }

    /**
     * Only the context passed on the first call is used; later contexts are ignored because the
     * instance already exists.
     */
    public static ShareShortUrlClient getInstance(Context context) {
        if (instance == null) {
            synchronized (ShareShortUrlClient.class) {
                if (instance == null) {
                    instance = new ShareShortUrlClient(context);
                }
            }
        }
        return instance;
    }

    public Call<ShareShortUrlResult> requestShareShortUrl(String shortLinkCode) {
        // A service proxy is created per request, and the returned Call has not run yet, so the
        // caller must execute or enqueue it.
        return retrofit.create(ShareShortUrlRetrofitService.class).getShareShortUrl(shortLinkCode);
    }
}

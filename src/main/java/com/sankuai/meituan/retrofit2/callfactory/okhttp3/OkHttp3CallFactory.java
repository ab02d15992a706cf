/*
 * Always sends through OkHttp 3, reusing Ok3Call from Ok3NvCallFactory for request conversion,
 * response wrapping and cancel, but without the switch to the NV network.
 */
package com.sankuai.meituan.retrofit2.callfactory.okhttp3;

import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.callfactory.ok3nv.Ok3NvCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import okhttp3.OkHttpClient;

/** Sends calls through OkHttp 3. */
public class OkHttp3CallFactory implements RawCall.Factory {
    private final OkHttpClient okHttpClient;

    public static OkHttp3CallFactory create(OkHttpClient okHttpClient) {
        return new OkHttp3CallFactory(okHttpClient);
    }

    private OkHttp3CallFactory(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    @Override
    public RawCall get(Request request) {
        return new Ok3NvCallFactory.Ok3Call(okHttpClient, request);
    }
}

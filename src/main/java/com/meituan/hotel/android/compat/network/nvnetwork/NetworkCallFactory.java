/*
 * Builds the shared RawCall.Factory on first request, wrapping a default-configured OkHttpClient
 * with OkHttpCallFactory.
 */
package com.meituan.hotel.android.compat.network.nvnetwork;

import android.content.Context;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.squareup.okhttp.OkHttpClient;

/**
 * 提供全局共享的 RawCall.Factory
 */
public class NetworkCallFactory {

    /**
     * volatile, so a thread that sees a non-null reference outside the lock also sees a fully
     * constructed factory, which the double-checked locking below relies on.
     */
    private static volatile RawCall.Factory callFactory;

    static {
        PaladinResources.register("8b854170d07e92082656e76282d207aa");
    }

    public static RawCall.Factory getCallFactory(final Context context) {
        if (callFactory == null) {
            synchronized (NetworkCallFactory.class) {
                if (callFactory == null) {
                    callFactory = OkHttpCallFactory.create(new OkHttpClient());
                }
            }
        }
        return callFactory;
    }
}

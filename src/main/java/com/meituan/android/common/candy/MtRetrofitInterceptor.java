package com.meituan.android.common.candy;

import android.content.Context;

import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

/**
 * Signs a retrofit request with the Candy signature. The signature is made by the guard's native
 * library, which is not part of this app's sources (as MTGuard says), so the request goes on
 * unsigned.
 */
public class MtRetrofitInterceptor implements Interceptor {

    public MtRetrofitInterceptor(Context context) {
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}

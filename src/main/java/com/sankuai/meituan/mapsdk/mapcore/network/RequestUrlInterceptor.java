/*
 * Interceptor in the Retrofit client chain that logs each request's URL at debug level. It passes
 * the request on unchanged and returns the downstream response as is.
 */
package com.sankuai.meituan.mapsdk.mapcore.network;

import com.sankuai.meituan.mapsdk.mapcore.utils.MapLog;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

public class RequestUrlInterceptor implements Interceptor {

    static {
        com.meituan.android.paladin.b.a("a809547c11403c2eba29d0568b68bd1a");
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        MapLog.logDebug(request.url());
        return chain.proceed(request);
    }
}

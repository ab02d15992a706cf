/*
 * Lets the nvnetwork request proceed first, then passes the request and the finished response to
 * NVUtils.handleNV for reporting, and returns that same response to the caller.
 */
package com.meituan.android.common.holmes.network;

import com.dianping.nvnetwork.Interceptor;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.meituan.android.paladin.PaladinResources;

public class NVHolmesInterceptor implements Interceptor {
    static {
        PaladinResources.record("32b5512aebdfab73c445bdca5dad56d5");
    }

    @Override
    public Response intercept(Chain chain) {
        Request request = chain.request();
        Response response = chain.proceed(request);
        NVUtils.handleNV(request, response);
        return response;
    }
}

/*
 * Sends each request down the chain, swapping in a mock-rewritten request only when debug mode is
 * on and mocking is enabled on the shared RxNVNetworkMockInterceptor singleton. The mock flag and
 * mock URL live only in that singleton, and the mock and setMockUrl methods here just forward to
 * it, so both interceptors see the same settings.
 */
package com.dianping.nvnetwork;

import com.meituan.android.paladin.b;

public class NVNetworkMockInterceptor implements Interceptor {

    /**
     * Volatile so the double-checked locking in instance() cannot publish a partly built object to
     * another thread.
     */
    private static volatile NVNetworkMockInterceptor instance;

    static {
        b.a("0b190a3ac50f0e58a071639204ce21c7");
        instance = null;
    }

    public static NVNetworkMockInterceptor instance() {
        if (instance == null) { // 必要
            synchronized (NVNetworkMockInterceptor.class) {
                if (instance == null)   // 必要
                    instance = new NVNetworkMockInterceptor();
            }
        }
        return instance;
    }

    @Override
    public Response intercept(Chain chain) {
        Request request = chain.request();
        Response response = null;
        // Both conditions are read on every call, so toggling mocking affects the next request.
        if (NVGlobal.debug() && RxNVNetworkMockInterceptor.instance().mock) {
            Request newRequest = RxNVNetworkMockInterceptor.instance().mockRequest(request);
            response = chain.proceed(newRequest);
        } else {
            response = chain.proceed(request);
        }
        return response;
    }

    public void mock(boolean mock) {
        mock(mock, true);
    }

    public void mock(boolean mock, boolean enable) {
        RxNVNetworkMockInterceptor.instance().mock(mock, enable);
    }

    public void setMockUrl(String url) {
        RxNVNetworkMockInterceptor.instance().setMockUrl(url);
    }
}

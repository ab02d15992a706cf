/*
 * Adds a fixed set of headers to every request passing through the NV interceptor chain. The
 * builder collects name and value pairs, and build() gives the interceptor its own copy of the
 * map, so later addHeader calls on the builder do not change interceptors already built.
 */
package com.meituan.android.yoda.model.interceptor;

import com.dianping.nvnetwork.Interceptor;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

import java.util.LinkedHashMap;
import java.util.Map;

/** Puts the same headers on every request of the verification's NV network service. */
public class HeaderInterceptor implements Interceptor {

    private final Map<String, String> headers;

    private HeaderInterceptor(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) {
        Request request = chain.request();
        // The request is rebuilt through its builder with the headers added before the chain
        // proceeds.
        return chain.proceed(request.newBuilder().addHeaders(headers).build());
    }

    public static class HeaderInterceptorBuilder {
        private final Map<String, String> headers = new LinkedHashMap<>();

        public HeaderInterceptorBuilder addHeader(String name, String value) {
            // A repeated name replaces the earlier value but keeps its first position, as a
            // LinkedHashMap does.
            headers.put(name, value);
            return this;
        }

        public HeaderInterceptor build() {
            return new HeaderInterceptor(new LinkedHashMap<>(headers));
        }
    }
}

/*
 * Runs one HTTP request as a chain. Every registered Interceptor2 is wrapped in an
 * HttpInterceptor, HttpExecutor is appended last, and an OverlayManager starting at index 0
 * carries the request through them. execute first fills any missing timeouts from the owning
 * service.
 */
package com.sankuai.xm.network.net.http;

import com.sankuai.xm.network.NetworkLog;
import com.sankuai.xm.network.net.AbstractNetService;
import com.sankuai.xm.network.net.AbstractNetService.Interceptor2;
import com.sankuai.xm.network.net.NetRequest;
import com.sankuai.xm.network.net.NetResponse;
import com.sankuai.xm.network.net.NetworkClient;

import java.util.ArrayList;
import java.util.List;

public class HttpCall implements NetworkClient {

    static {
        com.meituan.android.paladin.b.a("f904315bc6ad466e942b65587eada784");
    }

    private NetResponse request;
    private AbstractNetService client;

    public HttpCall(AbstractNetService client, NetResponse request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public NetRequest execute() throws Exception {
        NetworkLog.info("HttpCall::executeSync " + this.request.getStatusMessage());
        // Zero or below means unset. The response time takes the read timeout and the request time
        // takes the connect timeout, and HttpExecutor later passes both on.
        if (request.getResponseTime() <= 0) {
            request.setResponseTime(this.client.getReadTimeout());
        }

        if (request.getRequestTime() <= 0) {
            request.setRequestTime(this.client.getConnectTimeout());
        }

        List<UrlFilter> interceptors = buildInterceptors();

        OverlayManager chain = new OverlayManager(interceptors, this.client, this, this.request, 0);

        return chain.proceed(this.request);
    }

    @Override
    public boolean isCanceled() {
        // There is no cancellation; this always reports false.
        return false;
    }

    public List<UrlFilter> buildInterceptors() {
        List<UrlFilter> interceptors = new ArrayList<>();
        List<Interceptor2> interceptors2 = this.client.getInterceptors();

        for (Interceptor2 interceptor : interceptors2) {
            interceptors.add(new HttpInterceptor(interceptor));
        }
        // Added after all the wrapped interceptors, so it is the last entry in the list given to
        // OverlayManager.
        interceptors.add(new HttpExecutor());

        return interceptors;
    }

    public static class HttpInterceptor implements UrlFilter {

        private Interceptor2 delegate;

        public HttpInterceptor(Interceptor2 delegate) {
            this.delegate = delegate;
        }

        @Override
        public NetRequest intercept(OverlayManager chain) throws Exception {
            NetResponse netResponse = chain.getResponse();

            NetResponse updateResponse = this.delegate.onRequest(netResponse);

            NetRequest netRequest = null;
            netRequest = chain.proceed(updateResponse);

            NetRequest updateRequest = this.delegate.onResponse(updateResponse, netRequest);

            return updateRequest;
        }
    }
}

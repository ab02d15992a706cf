/*
 * Shark-backed service: init builds an NVDefaultNetworkService with RequestInterceptor installed,
 * and createClient wraps each request in a SharkCall that runs on that service. RequestInterceptor
 * turns each outgoing nvnetwork Request into a NetResponse, passes it through every Interceptor2
 * in order and rebuilds the request from the result. ResponseInterceptor does the same for the
 * reply, running onResponse in reverse order. init must run before createClient, which otherwise
 * returns null.
 */
package com.sankuai.xm.network.net.shark;

import android.content.Context;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.xm.network.NetworkLog;
import com.sankuai.xm.network.net.AbstractNetService;
import com.sankuai.xm.network.net.NetRequest;
import com.sankuai.xm.network.net.NetResponse;
import com.sankuai.xm.network.net.NetworkClient;
import com.sankuai.xm.network.net.config.NetConfig;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;

import rx.functions.Func1;

public class SharkClient extends AbstractNetService {

    static {
        com.meituan.android.paladin.b.a("ac2dae78fd8a09ee8d363e3d0de31e60");
    }

    private NVDefaultNetworkService networkService;
    private volatile boolean initialized = false;
    private volatile boolean sharkEnabled = false;


    @Override
    public void init(Context context, NetConfig client) {
        NetworkLog.info("SharkClient::init");
        // Stored in the inherited timeout fields; SharkCall.execute falls back on the service's
        // read and connect timeouts when a request has none.
        this.readTimeout = client.readTimeout;
        this.connectTimeout = client.connectTimeout;
        // Uses the application context and hands the NetConfig cache and retry flags to the
        // builder along with the interceptor.
        this.networkService = new NVDefaultNetworkService.a(context.getApplicationContext())
                .a(new RequestInterceptor())
                .a(client.enableCache)
                .b(client.allowRetry)
                .a();

        // Set only after networkService is assigned; since the flag is volatile, a createClient
        // call that sees true also sees the built service.
        initialized = true;
    }

    @Override
    public boolean isCompressed() {
        return sharkEnabled;
    }

    @Override
    public NetworkClient createClient(NetResponse request) {
        if (!initialized) {
            NetworkLog.info("SharkCall::netCall is not init");
            return null;
        }
        return new SharkCall(this, this.networkService, request);
    }

    class RequestInterceptor implements RxInterceptor {

        public RequestInterceptor() {
        }

        @Override
        public rx.Observable<Response> intercept(RxInterceptor.RxChain chain) {
            com.dianping.nvnetwork.Request realRequest = chain.request();

            NetResponse netResponse = new NetResponse();
            netResponse.setHeaders(realRequest.e());
            netResponse.setStatusMessage(realRequest.h());
            netResponse.setStatusMessage(realRequest.j());
            // Both timeouts take the incoming request's single timeout.
            netResponse.setResponseTime(realRequest.timeout());
            netResponse.setRequestTime(realRequest.timeout());
            // Method strings map to the codes SharkCall and HttpExecutor use: GET is 0, POST is 1,
            // PUT is 2 and DELETE is 3.
            if ("GET".equals(realRequest.method())) {
                netResponse.setStatusCode(0);
            } else if ("POST".equals(realRequest.method())) {
                netResponse.setStatusCode(1);
            } else if ("PUT".equals(realRequest.method())) {
                netResponse.setStatusCode(2);
            } else if ("DELETE".equals(realRequest.method())) {
                netResponse.setStatusCode(3);
            }

            List<Interceptor2> interceptors2 = SharkClient.this.getInterceptors();
            int count = interceptors2.size();
            NetResponse updateStr = netResponse;

            // Each non-null interceptor receives the previous one's output, in list order; if one
            // returns null, the next one receives null.
            for (int i = 0; i < count; i++) {
                Interceptor2 interceptor = interceptors2.get(i);
                if (interceptor != null) {
                    updateStr = interceptor.onRequest(updateStr);
                }
            }

            // A null result stops interception, and null is returned instead of an Observable.
            if (updateStr == null) {
                NetworkLog.info("SharkCall::intercept netRequest is null");
                return null;
            }

            Request.Builder builder = new Request.Builder(realRequest);
            // The rewritten headers, URL, method and body override the original request; the
            // headers must be a HashMap for this cast to succeed.
            builder.headers((HashMap<String, String>) updateStr.getHeaders()).url(updateStr.getStatusMessage());
            switch (updateStr.getStatusCode()) {
                case 0:
                    builder.method("GET");
                    break;
                case 1:
                    builder.method("POST");
                    break;
                case 2:
                    builder.method("PUT");
                    break;
                case 3:
                    builder.method("DELETE");
                    break;
            }
            // Uses the timeout read before interception, so changes interceptors make to the
            // response time are not applied.
            builder.timeout((int) netResponse.getResponseTime());
            if (updateStr.getBody() != null) {
                builder.input(new ByteArrayInputStream(updateStr.getBody().getBytes()));
            }

            // The reply is mapped through a ResponseInterceptor holding the rewritten request, so
            // each onResponse sees the request that was actually sent.
            return chain.proceed(builder.build()).map(new ResponseInterceptor(updateStr));
        }
    }

    class ResponseInterceptor implements Func1 {

        private NetResponse request;

        ResponseInterceptor(NetResponse netRequest) {
            this.request = netRequest;
        }

        @Override
        public Object call(Object o) {
            Response resp = (Response) o;

            return interceptResponse(resp);
        }

        public Response interceptResponse(Response resp) {
            NetRequest response = new NetRequest();
            response.setPriority(resp.statusCode());
            response.setBody(resp.error() != null ? resp.error().toString() : "");
            response.setPriority(resp.statusCode());
            response.setHeaders(resp.headers());
            response.setUrl(resp.result() != null ? new String(resp.result()) : "");

            List<Interceptor2> interceptors2 = SharkClient.this.getInterceptors();
            // Runs from the last interceptor to the first, the reverse of onRequest order, each
            // receiving the previous output; with interceptors [A, B], B.onResponse runs before
            // A.onResponse.
            for (int i = SharkClient.this.getInterceptors().size() - 1; i >= 0; i--) {
                Interceptor2 interceptor = interceptors2.get(i);
                if (interceptor != null) {
                    response = interceptor.onResponse(this.request, response);
                }
            }

            // A null result from the interceptors makes the mapped value null.
            if (response == null) {
                NetworkLog.info("SharkCall::intercept netResponse is null");
                return null;
            }

            // The status code comes back from the priority field and the result bytes from the url
            // field, matching how they were filled above; a null url skips setting the result.
            Response.Builder builder = new Response.Builder(resp);
            builder.statusCode(response.getPriority());
            if (response.getUrl() != null) {
                builder.result(response.getUrl().getBytes());
            }
            builder.headers((HashMap<String, String>) response.getHeaders());

            return builder.build();
        }
    }
}

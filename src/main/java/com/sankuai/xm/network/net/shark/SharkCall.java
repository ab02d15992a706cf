/*
 * Runs one request synchronously through an NVDefaultNetworkService. execute fills missing
 * timeouts from the owning service, buildRequest turns the NetResponse into an nvnetwork Request,
 * and buildResponse turns the returned Response into a NetRequest. No interceptor chain is built
 * here; when SharkClient creates this call, interceptors run inside the service through
 * SharkClient's RequestInterceptor.
 */
package com.sankuai.xm.network.net.shark;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.sankuai.xm.network.NetworkLog;
import com.sankuai.xm.network.net.AbstractNetService;
import com.sankuai.xm.network.net.NetRequest;
import com.sankuai.xm.network.net.NetResponse;
import com.sankuai.xm.network.net.NetworkClient;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

public class SharkCall implements NetworkClient {

    static {
        com.meituan.android.paladin.b.a("3089450d76c76ed82e63e7dbcec4939a");
    }

    private NetResponse request;
    private AbstractNetService client;
    private NVDefaultNetworkService networkService;

    public SharkCall(AbstractNetService client, NVDefaultNetworkService networkService, NetResponse request) {
        this.client = client;
        this.networkService = networkService;
        this.request = request;
    }

    @Override
    public NetRequest execute() {
        NetworkLog.info("SharkCall::executeSync mNetworkService is null ? " + (this.networkService == null) + " url " + this.request.getStatusMessage());
        // Same defaulting as HttpCall: a value of zero or less takes the client's read timeout or
        // connect timeout.
        if (request.getResponseTime() <= 0) {
            request.setResponseTime(this.client.getReadTimeout());
        }

        if (request.getRequestTime() <= 0) {
            request.setRequestTime(this.client.getConnectTimeout());
        }

        final com.dianping.nvnetwork.Request nvRequest = buildRequest(request);
        final Response resp = this.networkService.execSync(nvRequest);

        return buildResponse(resp);
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    protected static com.dianping.nvnetwork.Request buildRequest(NetResponse response) {
        Request request = null;
        ByteArrayInputStream is = null;
        final com.dianping.nvnetwork.Request.Builder builder = new Request.Builder();
        HashMap<String, String> headers = new HashMap<String, String>();
        // Caller headers are copied first, so the fixed Accept-Charset and Content-Type below
        // overwrite any the caller set, while a caller's Connection header is kept.
        if (response.getHeaders() != null) headers.putAll(response.getHeaders());
        headers.put("Accept-Charset", "UTF-8");
        headers.put("Content-Type", "application/json");
        if (!headers.containsKey("Connection")) {
            headers.put("Connection", "Keep-Alive");
        }

        // 0 is GET, 1 is POST, 2 is PUT and 3 is DELETE. Only the response time becomes the
        // request timeout; the request time is not passed on.
        switch (response.getStatusCode()) {
            case 0:
                request = new Request.Builder()
                        .url(response.getStatusMessage())
                        .headers(headers)
                        .method("GET")
                        .timeout((int) response.getResponseTime())
                        .build();
                break;
            case 1:
                if (response.getBody() != null) {
                    // Counts bytes in the platform default encoding, so "héllo" gives 6 under
                    // UTF-8, not 5. A null body sends neither Content-Length nor an input stream.
                    headers.put("Content-Length", "" + response.getBody().toString().getBytes().length);
                    is = new ByteArrayInputStream(response.getBody().getBytes());
                }
                request = builder.url(response.getStatusMessage())
                        .headers(headers)
                        .input(is)
                        .method("POST")
                        .timeout((int) response.getResponseTime())
                        .build();
                break;
            case 2:
                if (response.getBody() != null) {
                    headers.put("Content-Length", "" + response.getBody().toString().getBytes().length);
                    is = new ByteArrayInputStream(response.getBody().getBytes());
                }
                request = builder.headers(headers)
                        .input(is)
                        .url(response.getStatusMessage())
                        .method("PUT")
                        .timeout((int) response.getResponseTime())
                        .build();
                break;
            case 3:
                request = builder.url(response.getStatusMessage())
                        .headers(headers)
                        .method("DELETE")
                        .timeout((int) response.getResponseTime())
                        .build();
                break;
        }

        // Null when the status code is outside 0 to 3.
        return request;
    }

    /**
     * Maps the status code into priority and passes the headers as given. The result bytes are
     * decoded with the default charset into url, the error's toString goes into body (each "" if
     * null), and b_3 goes into the retry count.
     */
    protected static NetRequest buildResponse(Response result) {
        NetRequest response = new NetRequest();

        response.setPriority(result.statusCode());
        response.setHeaders(result.headers());
        response.setUrl(result.result() != null ? new String(result.result()) : "");
        response.setBody(result.error() != null ? result.error().toString() : "");
        response.setRetryCount(result.b_3);
        return response;
    }

}

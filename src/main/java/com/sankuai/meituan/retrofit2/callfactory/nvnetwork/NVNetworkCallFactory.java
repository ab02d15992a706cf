package com.sankuai.meituan.retrofit2.callfactory.nvnetwork;

import com.dianping.nvnetwork.NVNetworkService;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.sankuai.meituan.retrofit2.utils_nvnetwork.RetrofitResponseWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Sends the requests over the app's NV network (its tunnels, cache, interceptors and mock
 * setting): a response with an HTTP status is handed back whatever the status; one without (no
 * connection, a refused host) fails with an IOException.
 */
public class NVNetworkCallFactory implements RawCall.Factory {
    private final NVNetworkService service;

    public static NVNetworkCallFactory create(NVNetworkService service) {
        if (service == null) {
            throw new NullPointerException("service == null");
        }
        return new NVNetworkCallFactory(service);
    }

    private NVNetworkCallFactory(NVNetworkService service) {
        this.service = service;
    }

    @Override
    public RawCall get(Request request) {
        return new NVCall(service, request);
    }

    static final class NVCall implements RawCall {
        private final NVNetworkService service;
        private final Request request;
        private volatile com.dianping.nvnetwork.Request nvRequest;
        private volatile boolean canceled;

        NVCall(NVNetworkService service, Request request) {
            this.service = service;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public RawResponse execute() throws IOException {
            HashMap<String, String> headers = new HashMap<>();
            for (Header h : request.headers()) {
                headers.put(h.getName(), h.getValue());
            }
            com.dianping.nvnetwork.Request.Builder builder = new com.dianping.nvnetwork.Request.Builder()
                    .url(request.url())
                    .method(request.method());
            RequestBody body = request.body();
            if (body != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                body.writeTo(out);
                if (body.contentType() != null) {
                    headers.put("Content-Type", body.contentType());
                }
                builder.input(new ByteArrayInputStream(out.toByteArray()));
            }
            nvRequest = builder.headers(headers).build();
            if (canceled) {
                throw new IOException("Canceled");
            }
            com.dianping.nvnetwork.Response response = service.execSync(nvRequest);
            if (response == null || response.statusCode() <= 0) {
                Object error = response == null ? null : response.error();
                if (error instanceof IOException) {
                    throw (IOException) error;
                }
                IOException e = new IOException("NV network failure: " + (response == null ? "no response"
                        : "status " + response.statusCode()));
                if (error instanceof Throwable) {
                    e.initCause((Throwable) error);
                }
                throw e;
            }
            return new RetrofitResponseWrapper(response, nvRequest);
        }

        @Override
        public void cancel() {
            canceled = true;
            com.dianping.nvnetwork.Request r = nvRequest;
            if (r != null) {
                service.abort(r);
            }
        }
    }
}

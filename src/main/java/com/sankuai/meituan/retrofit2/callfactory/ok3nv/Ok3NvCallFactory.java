/*
 * Sends each request either through an OkHttp 3 client or through an NV network call factory,
 * chosen when the call is created, and converts between this library's Request/RawResponse types
 * and OkHttp 3's. Ok3Call builds an OkHttp request from the URL, the headers and a fully buffered
 * body, then runs it synchronously on the caller's thread. The response headers are copied once,
 * while the body is wrapped so that its content streams from the live response. Cancel may come
 * from another thread before or during execute; the canceled flag and the volatile call field
 * cover both orders.
 */
package com.sankuai.meituan.retrofit2.callfactory.ok3nv;

import com.dianping.nvnetwork.NVNetworkService;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Sends calls through OkHttp 3, or through the NV network service once setUseNVNetwork(true).
 */
public class Ok3NvCallFactory implements RawCall.Factory {
    private final OkHttpClient okHttpClient;
    private final NVNetworkCallFactory nvNetworkCallFactory;
    /**
     * Volatile so that a switch made on one thread is seen by threads calling get; calls created
     * earlier keep the transport they were given.
     */
    private volatile boolean useNVNetwork = false;

    public static Ok3NvCallFactory create(OkHttpClient okHttpClient, NVNetworkService nvNetworkService) {
        return new Ok3NvCallFactory(okHttpClient, nvNetworkService);
    }

    private Ok3NvCallFactory(OkHttpClient okHttpClient, NVNetworkService nvNetworkService) {
        this.okHttpClient = okHttpClient;
        // The NV factory is built up front, even while the switch stays off, so turning it on
        // later needs no service.
        this.nvNetworkCallFactory = NVNetworkCallFactory.create(nvNetworkService);
    }

    public void setUseNVNetwork(boolean useNVNetwork) {
        this.useNVNetwork = useNVNetwork;
    }

    @Override
    public RawCall get(Request request) {
        return useNVNetwork ? nvNetworkCallFactory.get(request) : new Ok3Call(okHttpClient, request);
    }

    public static final class Ok3Call implements RawCall {
        private final OkHttpClient client;
        private final Request request;
        /**
         * Null until execute creates it, so a cancel that comes first can only set the flag.
         */
        private volatile okhttp3.Call call;
        private volatile boolean canceled;

        public Ok3Call(OkHttpClient client, Request request) {
            this.client = client;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public RawResponse execute() throws IOException {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.url());
            for (Header h : request.headers()) {
                builder.addHeader(h.getName(), h.getValue());
            }
            okhttp3.RequestBody body = null;
            if (request.body() != null) {
                // The whole body is written into memory and handed to OkHttp as a byte array, so
                // large uploads cost their full size in heap.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                request.body().writeTo(out);
                String type = request.body().contentType();
                body = okhttp3.RequestBody.create(type == null ? null : MediaType.parse(type), out.toByteArray());
            }
            // OkHttp rejects a body on GET or HEAD and requires one on methods such as POST or
            // PUT, so request.body() must match request.method().
            builder.method(request.method(), body);
            call = client.newCall(builder.build());
            // Checked after publishing call: a cancel that ran before the assignment saw null, and
            // canceling here makes the execute below fail with an IOException instead of running.
            if (canceled) {
                call.cancel();
            }
            final Response response = call.execute();
            // Headers are copied eagerly in order, keeping repeated names, so headers() returns
            // the same list every time.
            final List<Header> headers = new ArrayList<>();
            Headers h = response.headers();
            for (int i = 0; i < h.size(); i++) {
                headers.add(new Header(h.name(i), h.value(i)));
            }
            final okhttp3.ResponseBody okBody = response.body();
            // When OkHttp gives no body, body() returns null.
            final ResponseBody responseBody = okBody == null ? null : new ResponseBody() {
                @Override
                public String contentType() {
                    MediaType type = okBody.contentType();
                    return type == null ? null : type.toString();
                }

                @Override
                public long contentLength() {
                    return okBody.contentLength();
                }

                @Override
                public InputStream source() {
                    return okBody.byteStream();
                }
            };
            return new RawResponse() {
                @Override
                public String url() {
                    // The URL of the request OkHttp finally sent, which can differ from
                    // request.url() after redirects.
                    return response.request().url().toString();
                }

                @Override
                public int code() {
                    return response.code();
                }

                @Override
                public String reason() {
                    return response.message();
                }

                @Override
                public List<Header> headers() {
                    return headers;
                }

                @Override
                public ResponseBody body() {
                    return responseBody;
                }
            };
        }

        @Override
        public void cancel() {
            // The flag is set before reading call, the reverse of execute's order, so at least one
            // side sees the other and the call gets canceled.
            canceled = true;
            okhttp3.Call c = call;
            if (c != null) {
                c.cancel();
            }
        }
    }
}

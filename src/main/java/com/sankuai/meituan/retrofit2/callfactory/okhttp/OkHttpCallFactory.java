/*
 * Runs requests through an OkHttp 2 client, converting this library's Request into OkHttp's and
 * wrapping the answer as a RawResponse. OkCall buffers the request body in memory, executes
 * synchronously on the caller's thread and copies the response headers once, while the body is
 * read lazily from the live response. OkHttp 2 declares IOException on body length and stream
 * access, so the wrapper maps those failures to values or unchecked exceptions. Cancel can arrive
 * from another thread before or during execute; a volatile flag together with the volatile call
 * field handles either order.
 */
package com.sankuai.meituan.retrofit2.callfactory.okhttp;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the requests with an OkHttp 2 client.
 */
public class OkHttpCallFactory implements RawCall.Factory {
    private final OkHttpClient client;

    public static OkHttpCallFactory create(OkHttpClient client) {
        // Rejecting null here makes a missing client fail at setup rather than at the first
        // execute.
        if (client == null) {
            throw new NullPointerException("client == null");
        }
        return new OkHttpCallFactory(client);
    }

    private OkHttpCallFactory(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public RawCall get(Request request) {
        return new OkCall(client, request);
    }

    static final class OkCall implements RawCall {
        private final OkHttpClient client;
        private final Request request;
        /**
         * Null until execute creates it; a cancel that comes earlier only sets the flag.
         */
        private volatile com.squareup.okhttp.Call call;
        private volatile boolean canceled;

        OkCall(OkHttpClient client, Request request) {
            this.client = client;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public RawResponse execute() throws IOException {
            com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(request.url());
            for (Header h : request.headers()) {
                builder.addHeader(h.getName(), h.getValue());
            }
            com.squareup.okhttp.RequestBody body = null;
            if (request.body() != null) {
                // The body is written whole into memory, so upload size is bounded by heap.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                request.body().writeTo(out);
                String type = request.body().contentType();
                body = com.squareup.okhttp.RequestBody.create(type == null ? null : MediaType.parse(type), out.toByteArray());
            }
            // OkHttp requires the body to match the method: none for GET or HEAD, one for POST or
            // PUT.
            builder.method(request.method(), body);
            call = client.newCall(builder.build());
            // Catches a cancel that ran between the start of execute and the assignment above,
            // when it still saw a null call; the execute below then fails with an IOException.
            if (canceled) {
                call.cancel();
            }
            final Response response = call.execute();
            // Copied eagerly in order, repeated names included, so headers() always returns the
            // same list.
            final List<Header> headers = new ArrayList<>();
            Headers h = response.headers();
            for (int i = 0; i < h.size(); i++) {
                headers.add(new Header(h.name(i), h.value(i)));
            }
            final com.squareup.okhttp.ResponseBody okBody = response.body();
            // No OkHttp body means body() returns null.
            final ResponseBody responseBody = okBody == null ? null : new ResponseBody() {
                @Override
                public String contentType() {
                    MediaType type = okBody.contentType();
                    return type == null ? null : type.toString();
                }

                @Override
                public long contentLength() {
                    try {
                        return okBody.contentLength();
                    } catch (IOException e) {
                        return -1;
                    }
                }

                @Override
                public InputStream source() {
                    try {
                        return okBody.byteStream();
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
            };
            return new RawResponse() {
                @Override
                public String url() {
                    // The final request's URL, which can differ from request.url() after
                    // redirects.
                    return response.request().urlString();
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
            // Flag first, then read call: the reverse of execute's order, so one of the two always
            // cancels the OkHttp call.
            canceled = true;
            com.squareup.okhttp.Call c = call;
            if (c != null) {
                c.cancel();
            }
        }
    }
}

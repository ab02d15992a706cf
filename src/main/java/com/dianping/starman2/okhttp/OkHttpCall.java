/*
 * Adapts a Request2 into an OkHttp call and turns the OkHttp response or failure back into a
 * Response2. The constructor builds the OkHttp request and call once; if that throws, the
 * exception is kept as an error response that execute and enqueue return without touching OkHttp.
 * execute runs on the caller's thread. enqueue registers an intercept listener with the factory,
 * so the caller hears onExecuteStart when the factory's interceptor sees this call, and
 * unregisters it once the result is delivered.
 */
package com.dianping.starman2.okhttp;

import com.dianping.starman2.AbstractCall;
import com.dianping.starman2.ErrorCodes;
import com.dianping.starman2.GlobalConfig;
import com.dianping.starman2.Headers2;
import com.dianping.starman2.Request2;
import com.dianping.starman2.Response2;
import com.dianping.starman2.ResponseBody2;
import com.dianping.starman2.ResponseCallback;
import com.dianping.starman2.log.DownloadMonitor;
import com.dianping.starman2.log.Logger;
import com.dianping.starman2.log.TimeLog;
import com.meituan.android.paladin.b;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpCall extends AbstractCall {
    private OkHttpClient client;
    private Call call;
    private OkHttpCallFactory2 factory;
    private Request request2;
    /**
     * Non-null only when the constructor failed. It then short-circuits both execute and enqueue,
     * and the same instance is returned each time.
     */
    private Response2 errorResult;

    static {
        b.a("6b055e972c50999df667ea7d678aa1f5");
    }

    OkHttpCall(OkHttpCallFactory2 factory, OkHttpClient client, Request2 request) {
        super(request);
        this.factory = factory;
        this.client = client;

        TimeLog time = new TimeLog(getClass());

        // Any exception is caught, not just IOException. For example, a URL that OkHttp's builder
        // cannot parse throws IllegalArgumentException, which becomes errorResult instead of
        // escaping the constructor.
        try {
            request2 = buildRequest(request);
            call = client.newCall(request2);
        } catch (Exception e) {
            time.mark("newCall-onFailure");
            errorResult = new Response2.ResponseBuilder().setException(e).build();
            logResponse("newCall", time, errorResult, isCanceled());
        }
    }

    @Override
    public Request2 getRequest() {
        return request;
    }

    @Override
    public Response2 execute() {
        if (errorResult != null) {
            return errorResult;
        }
        TimeLog time = new TimeLog(getClass());
        Response2 result;
        try {
            // OkHttp lets a Call run once, so each OkHttpCall should be executed or enqueued only
            // once. A second run throws IllegalStateException, which this catch does not handle.
            Response res = call.execute();
            time.mark("execute-onResponse");
            result = toResult(res);
        } catch (IOException e) {
            time.mark("execute-onFailure");
            result = new Response2.ResponseBuilder().setException(e).build();
        }

        logResponse("execute", time, result, isCanceled());
        return result;
    }

    @Override
    public void enqueue(final ResponseCallback callback) {
        if (errorResult != null) {
            callback.onResult(OkHttpCall.this, errorResult);
            return;
        }
        final TimeLog time = new TimeLog(getClass());
        // The factory calls every registered listener for every call that reaches its interceptor,
        // so the equals check keeps only events for this call.
        final OkHttpCallFactory2.InterceptListener listener = new OkHttpCallFactory2.InterceptListener() {
            @Override
            public void onIntercept(Call c) {
                if (OkHttpCall.this.call.equals(c)) {
                    time.mark("onExecuteStart");
                    callback.onExecuteStart(OkHttpCall.this);
                }
            }
        };
        // Registered before enqueue, so the interceptor, which may start at once on a dispatcher
        // thread, cannot run before the listener is present.
        factory.addListener(listener);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                time.mark("enqueue-onResponse");
                Response2 result = toResult(response);
                callback.onResult(OkHttpCall.this, result);
                logResponse("enqueue", time, result, isCanceled());
                factory.removeListener(listener);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                time.mark("enqueue-onFailure");
                e.printStackTrace();
                Response2 result = new Response2.ResponseBuilder().setException(e).build();
                callback.onResult(OkHttpCall.this, result);
                logResponse("enqueue", time, result, isCanceled());
                factory.removeListener(listener);
            }
        });
    }

    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
            Logger.info(getClass(), "OkCall", "OkCall", "cancel");
        }
    }

    public boolean isCanceled() {
        return call != null && call.isCanceled();
    }

    /**
     * 构建 OkHttp 请求
     *
     * @param request Starman2 请求
     * @return OkHttp 请求
     */
    private Request buildRequest(Request2 request) {
        // Only the URL and headers are copied, so the OkHttp request uses the builder's default
        // GET with no body. addHeader appends, so repeated header names are kept.
        Request.Builder builder = new Request.Builder();
        builder.url(request.getUrl());

        request.getHeaders().forEachHeader(new Headers2.HeaderVisitor() {
            @Override
            public void visit(String key, String value) {
                builder.addHeader(key, value);
            }
        });

        return builder.build();
    }

    /**
     * 把 OkHttp 响应转回 Starman2 响应
     *
     * @param response OkHttp响应
     * @return Starman2 响应
     */
    private Response2 toResult(Response response) {
        Response2.ResponseBuilder builder = new Response2.ResponseBuilder();
        builder.setCode(response.code());
        builder.setRequestTime(response.sentRequestAtMillis());
        builder.setResponseTime(response.receivedResponseAtMillis());
        // Counts as cached only when served wholly from cache. A conditional request revalidated
        // over the network has both responses set and is reported as not cached.
        builder.setCache(response.cacheResponse() != null && response.networkResponse() == null);

        final ResponseBody body = response.body();
        // bytes() reads the whole body into memory and reports its size and duration. On any
        // exception it logs and reports the error code, then returns an empty array instead of
        // throwing, so callers see zero bytes rather than an error.
        builder.setBody(new ResponseBody2() {
            @Override
            public void close() {
                body.close();
            }

            @Override
            public byte[] bytes() {
                TimeLog time = new TimeLog(OkHttpCall.class);
                try {
                    byte[] bytes = body.bytes();
                    time.mark("bytes").report("bytes read " + bytes.length, false);
                    if (GlobalConfig.context != null) {
                        // Reports 200 as the code for every successful read, whatever the HTTP
                        // status was.
                        new DownloadMonitor().reportDownload("httpdownload_read", 200, bytes.length, (int) time.getTotalTime());
                    }
                    return bytes;
                } catch (Exception e) {
                    e.printStackTrace();
                    int errorCode = ErrorCodes.getErrorCode(e);
                    String msg = "bytes() IOException:code = " + errorCode + " " + e.toString();
                    time.mark("error").report(msg, true);
                    Logger.error(getClass(), "OkCall", "OkCall", msg);
                    if (GlobalConfig.context != null) {
                        new DownloadMonitor().reportDownload("httpdownload_read", errorCode, 0, (int) time.getTotalTime());
                    }
                    return new byte[0];
                }
            }

            @Override
            public long contentLength() {
                // OkHttp returns -1 when the length is unknown, such as for a chunked response.
                return body.contentLength();
            }
        });

        Headers headers = response.headers();
        // names() yields each header name once and values() returns all its values, so two
        // Set-Cookie lines become one entry holding a two-item list.
        for (String key : headers.names()) {
            List<String> list = headers.values(key);
            if (list.size() > 0) {
                builder.addHeader(key, list);
            }
        }
        return builder.build();
    }
}

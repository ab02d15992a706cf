/*
 * Posts report strings asynchronously with OkHttp and passes results to an optional
 * IResponseParser. Each constructor builds a client whose dispatcher runs one request at a time,
 * with a single timeout from MTGConfigs. The client is held in a static field. report(content,
 * type) takes host, port, scheme and path from MTGConfigs and delegates to post, which only queues
 * the call.
 */
package com.meituan.android.common.utils.mtguard.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meituan.android.common.mtguard.MTGConfigs;
import com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.Ok3CandyInterceptor;
import com.meituan.android.common.dfingerprint.utils.log.DFPLog;
import com.meituan.android.paladin.b;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BaseReporter implements IMTGReport {
    protected Context mContext = null;
    /**
     * Shared by all instances and replaced by each constructor, so building a second reporter
     * switches the client the first one posts through.
     */
    private static OkHttpClient mClient = null;
    private IResponseParser mParser = null;

    private static OkHttpClient newClient(Context context, Interceptor interceptor) {
        // A single-thread executor plus maxRequests of 1 sends queued reports strictly one after
        // another.
        Dispatcher dispatcher = new Dispatcher(Executors.newSingleThreadScheduledExecutor());
        dispatcher.setMaxRequests(1);
        int timeOut = MTGConfigs.getTimeOut();
        // Falls back to Ok3CandyInterceptor when the builder supplied none. The configured timeout
        // is read as seconds for connect, read and write.
        return (new okhttp3.OkHttpClient.Builder()).dispatcher(dispatcher).addInterceptor(interceptor != null ? interceptor : new Ok3CandyInterceptor()).connectTimeout((long)timeOut, TimeUnit.SECONDS).readTimeout((long)timeOut, TimeUnit.SECONDS).writeTimeout((long)timeOut, TimeUnit.SECONDS).build();
    }

    protected BaseReporter(Builder builder) {
        this.mContext = builder.context;
        this.mParser = builder.parser;
        mClient = newClient(this.mContext, builder.interceptor);
    }

    /**
     * This form sends nothing and always returns false; only the overload with a content type
     * posts.
     */
    public boolean report(String content) {
        return false;
    }

    public boolean report(String content, MTGContentType type) {
        // Null content is logged as a NullPointerException and returns false without touching the
        // network.
        if (content != null) {
            return this.post(MTGConfigs.getHost(), MTGConfigs.getPort(), MTGConfigs.getScheme(), MTGConfigs.getPath(), type, content, this.mParser);
        } else {
            DFPLog.error(new NullPointerException("report failed, content is null"));
            return false;
        }
    }

    /**
     * Always returns true once the call is queued. Success or failure reaches the parser later, on
     * the dispatcher thread.
     */
    @Override
    public boolean post(String host, int port, String scheme, String path, MTGContentType type, String content, final IResponseParser parser) {
        OkHttpClient client = mClient;
        String contentType = MTGConfigs.getContentType(type);
        RequestBody body = RequestBody.create(MediaType.parse(contentType), content);
        // encodedPath must start with "/", or OkHttp throws IllegalArgumentException here before
        // anything is queued.
        HttpUrl url = (new okhttp3.HttpUrl.Builder()).scheme(scheme).port(port).host(host).encodedPath(path).build();
        final Call caller = client.newCall((new okhttp3.Request.Builder()).url(url).addHeader("Content-Type", contentType).post(body).build());
        caller.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (parser != null) {
                    parser.onError(call, e);
                }

                caller.cancel();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    if (parser != null) {
                        // A non-2xx response triggers onError and then still reaches onResponse,
                        // so the parser sees both for one failed request.
                        if (!response.isSuccessful()) {
                            parser.onError(call, new IOException("Unexpected code " + response));
                        }

                        parser.onResponse(response);
                    }
                } finally {
                    // Closing in finally releases the connection even if the parser throws.
                    response.close();
                }
                caller.cancel();
            }
        });
        return true;
    }

    static {
        b.a("ffa2c442084b24c77d972cf82ef9000f");
        mClient = null;
    }

    /**
     * Collects reporter settings. A null context is rejected at once, while parser and interceptor
     * may stay null.
     */
    public static class Builder {
        IResponseParser parser = null;
        Context context = null;
        Interceptor interceptor = null;

        protected Builder addResponseParser(IResponseParser parser) {
            this.parser = parser;
            return this;
        }

        /** The interceptor the reports go through (the request signer); the guard's own when none is given. */
        protected Builder addInterceptor(Interceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        protected Builder addContext(Context context) {
            if (context == null) {
                throw new NullPointerException("context == null");
            } else {
                this.context = context;
                return this;
            }
        }

        protected BaseReporter build() {
            return new BaseReporter(this);
        }
    }
}

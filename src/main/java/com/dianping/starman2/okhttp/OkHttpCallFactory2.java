/*
 * Builds the OkHttpClient that every OkHttpCall from this factory runs on, configured from
 * HttpClient2 settings in onClientBuilt. onClientBuilt has to run before newCall or createCall,
 * because they hand over the client field as it is at that moment. One application interceptor
 * first tells every registered InterceptListener that a call reached it, then turns non-IO
 * exceptions into FakeIOException so they surface as ordinary failures. The event listener only
 * logs each phase name, and only when debugMode is on. OkHttpCall adds and removes listeners from
 * other threads while the interceptor may be iterating them.
 */
package com.dianping.starman2.okhttp;

import android.util.Log;

import com.dianping.starman2.Call2;
import com.dianping.starman2.GlobalConfig;
import com.dianping.starman2.HttpClient2;
import com.dianping.starman2.Request2;
import com.dianping.starman2.util.FakeIOException;
import com.meituan.android.paladin.b;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpCallFactory2 implements HttpClient2.CallFactory {
    private OkHttpClient client;
    /**
     * Copy-on-write: the interceptor loop iterates a snapshot, so concurrent adds and removes
     * neither throw ConcurrentModificationException nor affect a loop already running.
     */
    private List<InterceptListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Added with addInterceptor, so OkHttp runs it once per call, ahead of its own retry, cache
     * and network interceptors.
     */
    private Interceptor interceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            log("surfaceInterceptor");
            for (InterceptListener listener : listeners) {
                // Every listener sees every call; filtering by call is left to the listener, as
                // OkHttpCall does with equals.
                listener.onIntercept(chain.call());
            }
            try {
                return chain.proceed(chain.request());
            } catch (IOException ioE) {
                // IOException passes through unchanged, so OkHttp's normal failure handling
                // applies.
                throw ioE;
            } catch (Exception e) {
                // Wrapping lets other exceptions reach Callback.onFailure and the IOException
                // catch in OkHttpCall.execute, both of which only receive IOException.
                throw new FakeIOException(e);
            }
        }
    };

    /**
     * Each override calls the no-op base method and then logs the phase name; neither the call nor
     * any timing is recorded.
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void callStart(Call call) {
            super.callStart(call);
            log("callStart");
        }

        @Override
        public void dnsStart(Call call, String domainName) {
            super.dnsStart(call, domainName);
            log("dnsStart");
        }

        @Override
        public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
            super.dnsEnd(call, domainName, inetAddressList);
            log("dnsEnd");
        }

        @Override
        public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
            super.connectStart(call, inetSocketAddress, proxy);
            log("connectStart");
        }

        @Override
        public void secureConnectStart(Call call) {
            super.secureConnectStart(call);
            log("secureConnectStart");
        }

        @Override
        public void secureConnectEnd(Call call, Handshake handshake) {
            super.secureConnectEnd(call, handshake);
            log("secureConnectEnd");
        }

        @Override
        public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
            super.connectEnd(call, inetSocketAddress, proxy, protocol);
            log("connectEnd");
        }

        @Override
        public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
            super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
            log("connectFailed");
        }

        @Override
        public void connectionAcquired(Call call, Connection connection) {
            super.connectionAcquired(call, connection);
            log("connectionAcquired");
        }

        @Override
        public void connectionReleased(Call call, Connection connection) {
            super.connectionReleased(call, connection);
            log("connectionReleased");
        }

        @Override
        public void requestHeadersStart(Call call) {
            super.requestHeadersStart(call);
            log("requestHeadersStart");
        }

        @Override
        public void requestHeadersEnd(Call call, Request request) {
            super.requestHeadersEnd(call, request);
            log("requestHeadersEnd");
        }

        @Override
        public void requestBodyStart(Call call) {
            super.requestBodyStart(call);
            log("requestBodyStart");
        }

        @Override
        public void requestBodyEnd(Call call, long byteCount) {
            super.requestBodyEnd(call, byteCount);
            log("requestBodyEnd");
        }

        @Override
        public void responseHeadersStart(Call call) {
            super.responseHeadersStart(call);
            log("responseHeadersStart");
        }

        @Override
        public void responseHeadersEnd(Call call, Response response) {
            super.responseHeadersEnd(call, response);
            log("responseHeadersEnd");
        }

        @Override
        public void responseBodyStart(Call call) {
            super.responseBodyStart(call);
            log("responseBodyStart");
        }

        @Override
        public void responseBodyEnd(Call call, long byteCount) {
            super.responseBodyEnd(call, byteCount);
            log("responseBodyEnd");
        }

        @Override
        public void callEnd(Call call) {
            super.callEnd(call);
            log("callEnd");
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            super.callFailed(call, ioe);
            log("callFailed");
        }
    };

    static {
        b.a("b025ee0bb9bda2bf413987e44d145a80");
    }

    /**
     * Invoked from inside the interceptor, on the thread running the call, before the request
     * proceeds.
     */
    public interface InterceptListener {
        void onIntercept(Call call);
    }

    @Override
    public Call2 newCall(Request2 request) {
        return createCall(request);
    }

    @Override
    public void onClientBuilt(HttpClient2 client) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 缓存设置
        if (client.getCacheSize() > 0) {
            File path;
            // An empty cache path selects the default: a starman2cache folder in the app cache
            // directory, or one relative to the working directory when no context is set.
            if ("".equals(client.getCachePath())) {
                if (GlobalConfig.context != null) {
                    path = new File(GlobalConfig.context.getCacheDir(), "starman2cache");
                } else {
                    path = new File("starman2cache");
                }
            } else {
                path = new File(client.getCachePath());
            }
            if (!path.exists()) {
                path.mkdirs();
            }
            // Caching is enabled only for a positive size, which OkHttp reads as a byte limit. A
            // zero or negative size builds a client with no cache.
            builder.cache(new Cache(path, client.getCacheSize()));
        }
        // 各项超时参数设置
        builder.connectTimeout(client.getConnectTimeout(), HttpClient2.timeUnit);
        // All three timeouts, like the pool keep-alive below, take their units from
        // HttpClient2.timeUnit.
        builder.readTimeout(client.getReadTimeout(), HttpClient2.timeUnit);
        builder.writeTimeout(client.getWriteTimeout(), HttpClient2.timeUnit);
        // 连接池设置
        builder.connectionPool(new ConnectionPool(client.getMaxIdleConnections(), client.getKeepAliveDuration(), HttpClient2.timeUnit));
        // 分发器设置
        Dispatcher dispatcher = new Dispatcher(client.getExecutorService());
        // These limits apply to enqueued calls run on the supplied executor. Extra async calls
        // wait in the dispatcher's queue, while synchronous execute calls are not counted.
        dispatcher.setMaxRequests(client.getMaxRequests());
        dispatcher.setMaxRequestsPerHost(client.getMaxRequestsPerHost());
        builder.dispatcher(dispatcher);
        // 事件监听设置
        builder.eventListener(eventListener);
        // 拦截器设置
        builder.addInterceptor(interceptor);
        // Replaces any earlier client; OkHttpCalls already created keep the client they were
        // given.
        this.client = builder.build();
    }

    public OkHttpCall createCall(Request2 request) {
        return new OkHttpCall(this, client, request);
    }

    public void addListener(InterceptListener listener) {
        // The contains check stops a listener being registered twice and so notified twice per
        // call. It compares with equals, which for anonymous listeners means identity.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(InterceptListener listener) {
        listeners.remove(listener);
    }


    private void log(String s) {
        // Logs go to the Android log under the tag Time, and only in debug mode.
        if (GlobalConfig.debugMode) {
            Log.i("Time", s);
        }
    }

}

/*
 * Builds and owns the OkHttpClient used by OkCall, configured from HttpClient settings: an
 * optional disk cache, timeouts, a connection pool and a dispatcher with request limits. An
 * application interceptor tells every registered CallBack when a call enters the chain, which
 * OkCall uses to report execution start, and an event listener writes each connection phase to the
 * debug log. initClient must run before newCall or release, since both use mClient. The callback
 * list is copy-on-write because the interceptor iterates it on OkHttp threads while calls add and
 * remove entries.
 */
package com.dianping.starman2.okhttp;

import android.util.Log;

import com.dianping.starman2.HttpClient;
import com.dianping.starman2.HttpRequest;
import com.dianping.starman2.StarmanEnv;
import com.dianping.starman2.log.Logger;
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

public class OkClient implements HttpClient.Client<OkCall> {

    static {
        b.a("b025ee0bb9bda2bf413987e44d145a80");
    }

    public static final String TAG = "Time";

    private OkHttpClient mClient;
    /**
     * Iteration works on a snapshot, so a callback added or removed during a notification only
     * counts from the next pass.
     */
    private List<CallBack> clientCallBacks = new CopyOnWriteArrayList<>();

    /**
     * Writes only when StarmanEnv.debug is set.
     */
    private void log(String s) {
        if (StarmanEnv.debug) {
            Log.i(TAG, s);
        }
    }

    /**
     * Added with addInterceptor, so it runs once per call, before redirects, retries, cache or
     * network work.
     */
    private Interceptor surfaceInterceptor =   new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            log("surfaceInterceptor");
            // Callbacks run synchronously on the thread executing the call, before the request
            // proceeds, so a slow callback delays the request.
            for (CallBack callBack : clientCallBacks) {
                callBack.onSurfaceIntercept(chain.call());
            }
            try {
                return chain.proceed(chain.request());
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new FakeIOException(e);
            }
        }
    };

    /**
     * Each callback first calls the empty base method and then logs the phase name, with nothing
     * recorded per call.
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

    @Override
    public void initClient(HttpClient client) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A cache is set up only for a positive size; an empty path picks a starman2cache
        // directory under the app's cache dir, or under the working directory when no context is
        // set.
        if (client.getCacheSize() > 0) {
            File file;
            if ("".equals(client.getCachePath())) {
                if (StarmanEnv.appContext != null) {
                    file = new File(StarmanEnv.appContext.getCacheDir(), "starman2cache");
                } else {
                    file = new File("starman2cache");
                }
            } else {
                file = new File(client.getCachePath());
            }
            if (!file.exists()) {
                file.mkdirs();
            }
            builder.cache(new Cache(file , client.getCacheSize()));
        }
        // All durations here share HttpClient.timeUnit.
        builder.connectTimeout(client.getConnectTimeout(), HttpClient.timeUnit);
        builder.readTimeout(client.getReadTimeout(), HttpClient.timeUnit);
        builder.writeTimeout(client.getWriteTimeout(), HttpClient.timeUnit);

        // The pool keeps at most getMaxIdleConnections idle connections and evicts those idle
        // longer than the keep-alive duration.
        builder.connectionPool(new ConnectionPool(client.getMaxIdleConnections(),client.getKeepAliveDuration(), HttpClient.timeUnit));
        // Async calls run on the executor HttpClient supplies, capped overall by maxRequests and
        // per host by maxRequestsPerHost; further calls wait in the dispatcher queue.
        Dispatcher dispatcher = new Dispatcher(client.getDispatcherExecutor());
        dispatcher.setMaxRequests(client.getMaxRequests());
        dispatcher.setMaxRequestsPerHost(client.getMaxRequestsPerHost());
        builder.dispatcher(dispatcher);
        builder.eventListener(eventListener);
        builder.addInterceptor(surfaceInterceptor);
        mClient = builder.build();
    }

    @Override
    public OkCall newCall(HttpRequest request) {
        // Each call shares mClient and this client's callback list.
        return new OkCall(this, mClient, request);
    }


    @Override
    public void release() {
        Logger.info(getClass(), "OkClient", "OkClient","release");
        // cancelAll cancels queued and running calls, both sync and async, and evictAll closes the
        // idle pooled connections.
        mClient.dispatcher().cancelAll();
        mClient.connectionPool().evictAll();
    }

    public void addCallBack(CallBack callBack) {
        // A duplicate registration is ignored, so a listener is notified once per interceptor
        // pass.
        if (!clientCallBacks.contains(callBack)) {
            clientCallBacks.add(callBack);
        }
    }

    public void removeCallBack(CallBack callBack) {
        clientCallBacks.remove(callBack);
    }

    /**
     * Called by surfaceInterceptor for every call on the client, so implementations must filter by
     * call themselves.
     */
    public interface CallBack {
        void onSurfaceIntercept(Call call);
    }
}

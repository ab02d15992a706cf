/*
 * Immutable holder of HTTP client settings that hands call creation to a pluggable CallFactory.
 * HttpClientBuilder fills in defaults and lets a few of them be changed. build() then creates the
 * client, tells the factory through onClientBuilt so it can read the settings, and logs them.
 * After that, newCall simply delegates each request to the factory, so how a call runs depends on
 * the factory, not on this class.
 */
package com.dianping.starman2;

import android.support.annotation.NonNull;

import com.dianping.starman2.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class HttpClient2 {

    static {
        com.meituan.android.paladin.b.a("059f7ae6d08edd0d3a4b5634ac1438ea");
    }

    /**
     * Unit for every duration held here; the builder stores timeouts and keep-alive already
     * converted to milliseconds.
     */
    public static TimeUnit timeUnit = TimeUnit.MILLISECONDS;

    private CallFactory callFactory;

    // 客户端配置
    private String cachePath;
    private int cacheSize;
    private long connectTimeout;
    private long readTimeout;
    private long writeTimeout;
    private int maxIdleConnections;
    private long keepAliveDuration;
    private ExecutorService executorService;
    private int maxRequests;
    private int maxRequestsPerHost;

    private HttpClient2(HttpClientBuilder builder) {
        callFactory = builder.callFactory;

        cachePath = builder.cachePath;
        cacheSize = builder.cacheSize;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        writeTimeout = builder.writeTimeout;
        maxIdleConnections = builder.maxIdleConnections;
        keepAliveDuration = builder.keepAliveDuration;
        executorService = builder.executorService;
        maxRequests = builder.maxRequests;
        maxRequestsPerHost = builder.maxRequestsPerHost;
    }

    /**
     * Returns whatever Call2 the factory creates; the client adds no per-call state.
     */
    public Call2 newCall(Request2 request) {
        return callFactory.newCall(request);
    }


    public String getCachePath() {
        return cachePath;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public int getMaxIdleConnections() {
        return maxIdleConnections;
    }

    public long getKeepAliveDuration() {
        return keepAliveDuration;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public int getMaxRequests() {
        return maxRequests;
    }

    public int getMaxRequestsPerHost() {
        return maxRequestsPerHost;
    }

    /**
     * onClientBuilt runs once for each build(), before the client is returned; newCall then runs
     * for each request.
     */
    public interface CallFactory<T extends Call2> {

        void onClientBuilt(HttpClient2 client2);

        T newCall(Request2 request2);
    }

    public static final class HttpClientBuilder {

        CallFactory callFactory;

        String cachePath;
        int cacheSize;
        long connectTimeout;
        long readTimeout;
        long writeTimeout;
        int maxIdleConnections;
        long keepAliveDuration;
        ExecutorService executorService;
        int maxRequests;
        int maxRequestsPerHost;


        /**
         * Defaults: empty cache path, 100 * 1024 * 1024 = 104857600 bytes of cache, 15000 ms
         * connect timeout, 20000 ms read timeout, write timeout 0, 5 idle connections kept 300000
         * ms, no executor, 64 requests in total and 5 per host. Only the executor, the cache and
         * the connect and read timeouts have setters.
         */
        public HttpClientBuilder(CallFactory callFactory) {
            this.callFactory = callFactory;

            this.cachePath = "";
            this.cacheSize = 100 * 1024 * 1024;
            this.connectTimeout = TimeUnit.SECONDS.toMillis(15);
            this.readTimeout = TimeUnit.SECONDS.toMillis(20);
            this.writeTimeout = 0;
            this.maxIdleConnections = 5;
            this.keepAliveDuration = TimeUnit.MINUTES.toMillis(5);
            this.executorService = null;
            this.maxRequests = 64;
            this.maxRequestsPerHost = 5;
        }

        /**
         * The factory must be non-null here, since onClientBuilt is called on it. A builder can be
         * built more than once, each time giving a new client and another onClientBuilt call.
         */
        public HttpClient2 build() {
            HttpClient2 client = new HttpClient2(this);
            callFactory.onClientBuilt(client);
            Logger.info(getClass(), "HttpClient", "HttpClient", "build:" + toString());
            return client;
        }

        public HttpClientBuilder setExecutorService(ExecutorService executorService) {
            this.executorService = executorService;
            return this;
        }

        /**
         * Sets the size to zero rather than a flag; the cache path is left as it is.
         */
        public HttpClientBuilder disableCache() {
            this.cacheSize = 0;
            return this;
        }

        public HttpClientBuilder setConnectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public HttpClientBuilder setReadTimeout(long readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /**
         * Used for the build log; it omits the factory and the executor.
         */
        @NonNull
        @Override
        public String toString() {
            return "{\n" +
                    "cachePath:" + cachePath + "\n" +
                    "cacheSize:" + cacheSize + "\n" +
                    "connectTimeout:" + connectTimeout + "\n" +
                    "readTimeout:" + readTimeout + "\n" +
                    "writeTimeout:" + writeTimeout + "\n" +
                    "maxIdleConnections:" + maxIdleConnections + "\n" +
                    "keepAliveDuration:" + keepAliveDuration + "\n" +
                    "maxRequests:" + maxRequests + "\n" +
                    "maxRequestsPerHost:" + maxRequestsPerHost + "\n" +
                    "}";
        }
    }


}

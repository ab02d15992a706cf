/*
 * Holds network settings chosen through Builder and hands them to a pluggable Client
 * implementation. Builder starts from defaults and setters override them. build() creates the
 * settings object and then calls Client.initClient with it, so the implementation reads its
 * configuration through the getters here. After that, newCall and release are forwarded to that
 * same Client.
 */
package com.dianping.starman2;

import android.support.annotation.NonNull;

import com.dianping.starman2.log.Logger;
import com.meituan.android.paladin.b;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Candidate parameters for initialization of RealClient
 */
public class HttpClient {
    static {
        b.a("059f7ae6d08edd0d3a4b5634ac1438ea");
    }

    /**
     * A public, mutable static unit. Builder produces its default timeouts and keep-alive in
     * milliseconds, which agrees with this default. The setters store whatever number they are
     * given without conversion.
     */
    public static TimeUnit timeUnit = TimeUnit.MILLISECONDS;

    /**
     * 100 * 1024 * 1024 = 104,857,600; this is the starting cacheSize until optimizeCache or
     * disableCache changes it.
     */
    private static final int DEFAULT_CACHE_SIZE = 100 * 1024 * 1024;

    /**
     * Taken from the Builder constructor. build() calls initClient on it, so it must be non-null
     * by then, and newCall uses it without a check.
     */
    private Client realClient;

    private String cachePath;
    private int cacheSize;

    private long connectTimeout; //15
    private long readTimeout;    //20
    private long writeTimeout;   //0

    private int maxIdleConnections;     //5
    private long keepAliveDuration;     //5 min

    private ExecutorService dispatcherExecutor;
    private int maxRequests; //64
    private int maxRequestsPerHost; //5

    /**
     * Copies every Builder field once and there are no setters, so values stay fixed for this
     * instance; the Client and executor are shared references, not copies.
     */
    private HttpClient(Builder builder) {
        this.realClient = builder.realClient;
        this.cachePath = builder.cachePath;
        this.cacheSize = builder.cacheSize;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
        this.maxIdleConnections = builder.maxIdleConnections;
        this.keepAliveDuration = builder.keepAliveDuration;
        this.dispatcherExecutor = builder.dispatcherExecutor;
        this.maxRequests = builder.maxRequests;
        this.maxRequestsPerHost = builder.maxRequestsPerHost;
    }

    /**
     * Delegates entirely; the concrete call type is whatever the Client implementation returns.
     */
    public HttpCall newCall(HttpRequest request) {
        return realClient.newCall(request);
    }

    /**
     * Null-checked unlike newCall; each call forwards to Client.release again.
     */
    public void release() {
        if (realClient != null) {
            realClient.release();
        }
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

    public int getMaxIdleConnections () {
        return maxIdleConnections;
    }

    public long getKeepAliveDuration() {
        return keepAliveDuration;
    }

    public Client getRealClient() {
        return realClient;
    }

    public ExecutorService getDispatcherExecutor() {
        return dispatcherExecutor;
    }

    public int getMaxRequests() {
        return maxRequests;
    }

    public int getMaxRequestsPerHost() {
        return maxRequestsPerHost;
    }

    public static final class Builder {
        Client realClient;

        String cachePath;
        int cacheSize;

        long connectTimeout;
        long readTimeout;
        long writeTimeout;

        int maxIdleConnections;
        long keepAliveDuration;

        ExecutorService dispatcherExecutor;
        int maxRequests;
        int maxRequestsPerHost;

        /**
         * Defaults are in milliseconds: connect 15,000, read 20,000 and keep-alive 300,000. The
         * cachePath starts empty and the executor starts null.
         */
        public Builder(Client realClient) {
            this.realClient = realClient;
            this.cachePath = "";
            this.cacheSize = DEFAULT_CACHE_SIZE;
            this.connectTimeout = TimeUnit.SECONDS.toMillis(15);
            this.readTimeout = TimeUnit.SECONDS.toMillis(20);
            this.writeTimeout = 0L;
            this.maxIdleConnections = 5;
            this.keepAliveDuration = TimeUnit.MINUTES.toMillis(5);
            this.dispatcherExecutor = null;
            this.maxRequests = 64;
            this.maxRequestsPerHost = 5;
        }

        /**
         * Order matters: the HttpClient must exist before initClient so the Client can read its
         * getters. The builder is logged afterwards via toString, which leaves out realClient and
         * dispatcherExecutor.
         */
        public HttpClient build() {
            HttpClient client = new HttpClient(this);
            realClient.initClient(client);
            Logger.info(getClass(), "HttpClient", "HttpClient", "build:" + toString());
            return client;
        }

        public Builder dispatcherExecutor(ExecutorService dispatcherExecutor) {
            this.dispatcherExecutor =dispatcherExecutor;
            return this;
        }

        public Builder maxRequests(int maxRequests) {
            this.maxRequests = maxRequests;
            return this;
        }

        public Builder maxRequestsPerHost(int maxRequestsPerHost) {
            this.maxRequestsPerHost = maxRequestsPerHost;
            return this;
        }

        /**
         * Sets path and size together; e.g. optimizeCache(path, 10 * 1024 * 1024) stores size
         * 10,485,760.
         */
        public Builder optimizeCache(String cachePath, int cacheSize) {
            this.cachePath = cachePath;
            this.cacheSize = cacheSize;
            return this;
        }

        /**
         * Sets only the size to 0 and keeps any cachePath already set. A later optimizeCache call
         * restores a non-zero size.
         */
        public Builder disableCache() {
            this.cacheSize = 0;
            return this;
        }

        /**
         * Stored as given, so pass milliseconds to stay consistent with the defaults, e.g. 30,000
         * for 30 seconds; the same holds for the other timeout and keep-alive setters.
         */
        public Builder connectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder readTimeout(long readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder writeTimeout(long writeTimeout) {
            this.writeTimeout = writeTimeout;
            return this;
        }

        public Builder maxIdleConnections(int maxIdleConnections) {
            this.maxIdleConnections = maxIdleConnections;
            return this;
        }

        public Builder keepAliveDuration(long keepAliveDuration) {
            this.keepAliveDuration = keepAliveDuration;
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            return  "{\n" +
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

    /**
     * An implementation receives the finished settings in initClient before any newCall; T lets it
     * return its own HttpCall subtype.
     */
    public interface Client<T extends HttpCall> {
        void initClient(HttpClient httpClient);
        void release();
        T newCall(HttpRequest request);
    }
}

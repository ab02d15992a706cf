/*
 * Process-wide singleton that holds the application context and lazily builds, hands out and shuts
 * down one shared HttpProxyCacheServer. init must run first, or the server is built with a null
 * context. getProxyServer and shutdown use the same lock object, so a server is never created and
 * torn down at the same time. A replaceable StatListener receives per-URL statistics from the
 * cache tasks; by default it does nothing.
 */
package com.dianping.videocache.base;

import android.app.Application;
import android.content.Context;

import com.dianping.cache.DiskCache;
import com.dianping.videoview.cache.HttpProxyCacheServer;

public class ProxyCacheManager {

    static {
        com.meituan.android.paladin.b.a("a933f7a9e1c03c3fd11ad794ce16fdba");
    }

    public Context context;

    /**
     * Volatile so the unlocked null check in getProxyServer sees a server fully published by
     * another thread.
     */
    public volatile HttpProxyCacheServer proxyServer;

    public boolean initialized = false;

    private Object lock = new Object();

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class loading makes
     * that construction happen once.
     */
    private static class Holder {
        static final ProxyCacheManager instance = new ProxyCacheManager();
    }

    private ProxyCacheManager() {
    }

    public static ProxyCacheManager getInstance() {
        return Holder.instance;
    }

    /**
     * Takes effect only once per process; later calls and null contexts are ignored. A
     * non-Application context is replaced by its application context.
     */
    public synchronized void init(Context context) {
        if (!initialized && context != null) {

            if (context instanceof Application) {
                this.context = context;
            } else {
                this.context = context.getApplicationContext();
            }

            DiskCache.init(context);

            initialized = true;
        }
    }

    private StatListener listener = new StatListener() {
        @Override
        public void start(String url) {
        }

        @Override
        public void stop(String url) {
        }

        @Override
        public void track(String url, int length) {
        }
    };

    public void setListener(StatListener listener) {
        this.listener = listener;
    }

    public StatListener getListener() {
        return this.listener;
    }

    /**
     * Double-checked creation; if the constructor throws, null is returned and the next call tries
     * again.
     */
    public HttpProxyCacheServer getProxyServer() {
        if (proxyServer == null) {
            synchronized (lock) {
                if (proxyServer == null) {
                    try {
                        proxyServer = new HttpProxyCacheServer(this.context);
                    } catch (Exception e) {
                        this.proxyServer = null;
                    }
                }
            }
        }
        return proxyServer;
    }

    /**
     * The field is cleared only after a successful shutdown, so a later getProxyServer builds a
     * fresh server.
     */
    public void shutdown() {
        synchronized (lock) {
            if (proxyServer != null) {
                try {
                    proxyServer.shutdown();
                    proxyServer = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

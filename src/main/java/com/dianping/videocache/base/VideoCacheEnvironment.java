/*
 * Holds a single shared instance that keeps the application context, a replaceable speed tracker
 * and a lazily built HttpProxyCacheServer. The holder class creates the instance during class
 * initialization on the first getInstance call. ensureInit should run before getVideoProxy;
 * otherwise the proxy is constructed with a null context. After shutdownVideoProxy, the next
 * getVideoProxy call builds a new server.
 */
package com.dianping.videocache.base;

import android.app.Application;
import android.content.Context;

import com.dianping.cache.DPCache;
import com.dianping.videoview.cache.HttpProxyCacheServer;
import com.meituan.android.paladin.b;

public class VideoCacheEnvironment {
    static {
        b.a("a933f7a9e1c03c3fd11ad794ce16fdba");
    }
    /**
     * The field is volatile so the unlocked null check in getVideoProxy sees a fully published
     * server.
     */
    public volatile HttpProxyCacheServer videoProxy;
    public Context applicationContext;

    private Object proxyLock = new Object();
    public boolean inited = false;
    /**
     * The default tracker does nothing, so getSpeedTracker returns a usable object until
     * setSpeedTracker replaces it.
     */
    private SpeedTrackerInterface speedTracker = new SpeedTrackerInterface() {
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

    private VideoCacheEnvironment() {
    }

    private static class IMVideoEnvironmentInnerClass {
        static final VideoCacheEnvironment INSTANCE = new VideoCacheEnvironment();
    }

    public static VideoCacheEnvironment getInstance() {
        return IMVideoEnvironmentInnerClass.INSTANCE;
    }

    public synchronized void ensureInit(Context context) {
        // Only the first call with a non-null context has any effect; later calls are ignored. A
        // non-Application context is reduced to its application context, but DPCache.init receives
        // the context exactly as passed.
        if (!inited && context != null) {
            if (context instanceof Application) {
                applicationContext = context;
            } else {
                applicationContext = context.getApplicationContext();
            }
            DPCache.init(context);
            inited = true;
        }
    }

    public void setSpeedTracker(SpeedTrackerInterface cb) {
        speedTracker = cb;
    }

    public SpeedTrackerInterface getSpeedTracker() {
        return speedTracker;
    }

    public HttpProxyCacheServer getVideoProxy() {
        // Double-checked creation under proxyLock. If the constructor throws, the field stays null
        // and the next call tries again.
        if (videoProxy == null) {
            synchronized (proxyLock) {
                if (videoProxy == null) {
                    try {
                        videoProxy = new HttpProxyCacheServer(applicationContext);
                    } catch (Exception e) {
                        videoProxy = null;
                    }
                }
            }
        }
        return videoProxy;
    }

    public void shutdownVideoProxy() {
        // Uses the same lock as creation, so a shutdown cannot interleave with a build. If
        // shutdown() throws, the old reference is kept.
        synchronized (proxyLock) {
            if (videoProxy != null) {
                try {
                    videoProxy.shutdown();
                    videoProxy = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

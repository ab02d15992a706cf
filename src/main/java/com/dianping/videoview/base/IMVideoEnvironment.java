/*
 * Process-wide singleton that wires up the video stack. ensureInit first initializes the
 * image-manager base environment, then the proxy cache manager, and registers the speed tracker as
 * that manager's listener. It keeps an application-level Context on the first call that supplies a
 * non-null one. Getting and shutting down the proxy server are both handed to ProxyCacheManager.
 */
package com.dianping.videoview.base;

import android.app.Application;
import android.content.Context;

import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.videocache.base.ProxyCacheManager;
import com.dianping.videoview.cache.HttpProxyCacheServer;
import com.dianping.videoview.utils.speedtracker.SpeedTrackerManager;
import com.meituan.android.paladin.b;

public class IMVideoEnvironment {
    static {
        b.a("bb4d54593c50e32055b1a2dda5252f57");
    }

    public static boolean isDebugging = false;
    public static boolean ignoreCellularReminder = false;
    public boolean inited = false;
    public Context applicationContext;

    private IMVideoEnvironment() {

    }

    private static class IMVideoEnvironmentInnerClass {
        /**
         * Holder-class idiom: the JVM creates the instance only when getInstance first loads this
         * class. Class initialization ensures a single instance even under concurrent first calls.
         */
        static final IMVideoEnvironment INSTANCE = new IMVideoEnvironment();
    }

    public static IMVideoEnvironment getInstance() {
        return IMVideoEnvironmentInnerClass.INSTANCE;
    }

    public void ensureInit(Context applicationContext) {
        // This call and the two below run on every ensureInit call, not only the first. Only the
        // context capture is guarded by inited.
        IMBaseEnvironment.getInstance().ensureInit(applicationContext);

        ProxyCacheManager.getInstance().init(applicationContext);
        ProxyCacheManager.getInstance().setListener(SpeedTrackerManager.getInstance());

        if (!inited) {
            // A null context leaves inited false, so a later call can still record a context.
            if (applicationContext != null) {
                if (applicationContext instanceof Application) {
                    this.applicationContext = applicationContext;
                } else {
                    // A non-Application context, such as an Activity, is replaced by its
                    // application context. The singleton then never holds a shorter-lived context.
                    this.applicationContext = applicationContext.getApplicationContext();
                }
                inited = true;
            }
        }
    }

    public HttpProxyCacheServer getVideoProxy() {
        return ProxyCacheManager.getInstance().getProxyServer();
    }

    public void shutdownVideoProxy() {
        ProxyCacheManager.getInstance().shutdown();
    }
}

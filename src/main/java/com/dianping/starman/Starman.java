/*
 * Holds one shared set of components for the process: the scheduler, dispatcher, logger,
 * breakpoint cache and network helpers. init should be called with a Context before the first
 * getInstance, because the constructor passes the stored application context to the cache, the
 * network util and NetworkLog.
 */
package com.dianping.starman;

import android.content.Context;

import com.dianping.networklog.NetworkLog;
import com.dianping.starman.breakpoint.BreakPointCache;
import com.dianping.starman.dispatcher.DownloadDispatcher;
import com.dianping.starman.network.NetworkManager;
import com.dianping.starman.util.NetworkUtil;
import com.meituan.android.paladin.Paladin;

public class Starman {

    private volatile static Starman instance = null;
    private final BreakPointCache breakPointManager;
    private final DownloadScheduler scheduler;
    private final NetworkManager networkManager;
    private final NetworkUtil networkUtil;
    private final DownloadDispatcher dispatcher;
    private final StarmanLogger statsReporter;

    public static Context appContext;

    static {
        Paladin.record("7813668937765c5a6fa611ca3c5376ff");
    }

    public static void init(Context context) {
        // Keeps the application context instead of the given one, so a short-lived context such as
        // an Activity is not held by this static field.
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Creates each component once; every caller of getInstance then shares the same scheduler.
     */
    private Starman() {
        if (appContext == null) {
            new NullPointerException("context is null");
        }
        scheduler = new DownloadScheduler();
        dispatcher = new DownloadDispatcher();
        statsReporter = StarmanLogger.getInstance();
        breakPointManager = BreakPointCache.getInstance(getAppContext());
        networkManager = NetworkManager.getInstance();
        networkUtil = NetworkUtil.getInstance(getAppContext());
        NetworkLog.init(getAppContext());
    }

    /**
     * Double-checked locking on the volatile instance, so racing callers build only one Starman.
     */
    public static Starman getInstance() {
        if (instance == null) {
            synchronized (Starman.class) {
                if (instance == null) {
                    instance = new Starman();
                }
            }
        }
        return instance;
    }

    public BreakPointCache getBreakPointManager() {
        return breakPointManager;
    }

    public DownloadScheduler getScheduler() {
        return scheduler;
    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    public DownloadDispatcher getDispatcher() {
        return dispatcher;
    }

    public NetworkUtil getNetworkUtil() {
        return networkUtil;
    }

    public StarmanLogger getStatsReporter() {
        return statsReporter;
    }
}

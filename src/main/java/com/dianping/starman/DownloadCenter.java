/*
 * Holds the single process-wide download hub. init stores the application context. The first
 * instance() call builds one object that creates a fresh dispatcher and callback dispatcher and
 * fetches the shared monitor, break-point manager, connection factory and network helper. Other
 * code reaches these through the accessors. init has to run before the first instance() call.
 */
package com.dianping.starman;

import android.content.Context;

import com.dianping.networklog.Logan;
import com.dianping.starman.breakpoint.BreakPointManager;
import com.dianping.starman.dispatcher.CallbackDispatcher;
import com.dianping.starman.network.DownloadConnectionFactory;
import com.dianping.starman.util.NetworkUtil;
import com.meituan.android.paladin.b;

/**
 * 下载器与外界的接口类
 */
public class DownloadCenter {
    /**
     * Volatile so the double-checked locking in instance() never hands another thread a reference
     * whose fields are not yet visible.
     */
    private static volatile DownloadCenter downloadCenter;

    private final DownloadDispatcher downloadDispatcher;
    private final CallbackDispatcher callbackDispatcher;
    private final DownloadMonitor downloadMonitor;

    private final BreakPointManager breakPointManager;
    private final DownloadConnectionFactory downloadConnectionFactory;

    private final NetworkUtil networkUtil;

    public static Context context_;

    static {
        b.a("7813668937765c5a6fa611ca3c5376ff");
    }

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not held for the life of the process. A later init changes what context() returns,
        // but parts the constructor already built got the earlier value.
        context_ = context.getApplicationContext();
    }

    public static Context context(){
        return context_;
    }

    private DownloadCenter() {
        // Fails fast when init has not run. The exception leaves instance() with downloadCenter
        // still null, so a later call made after init can still succeed.
        if (context_ == null){
            throw new NullPointerException("context is null");
        }

        downloadDispatcher = new DownloadDispatcher();
        callbackDispatcher = new CallbackDispatcher();
        downloadMonitor = DownloadMonitor.instance();

        breakPointManager = BreakPointManager.instance(context());
        downloadConnectionFactory = DownloadConnectionFactory.instance();

        networkUtil = NetworkUtil.instance(context());

        Logan.init(context());
    }

    public static DownloadCenter instance() {
        if (downloadCenter == null) {
            synchronized (DownloadCenter.class) {
                if (downloadCenter == null) {
                    // Built inside the class lock after a second null check, so two threads racing
                    // here create only one hub.
                    downloadCenter = new DownloadCenter();
                }
            }
        }
        return downloadCenter;
    }

    public BreakPointManager breakPointManager(){
        return breakPointManager;
    }

    public DownloadDispatcher downloadDispatcher() {
        return downloadDispatcher;
    }

    public DownloadConnectionFactory getDownloadConnectionFactory() {
        return downloadConnectionFactory;
    }

    public CallbackDispatcher callbackDispatcher() {
        return callbackDispatcher;
    }

    public NetworkUtil networkUtil() {
        return networkUtil;
    }

    public DownloadMonitor downloadMonitor() {
        return downloadMonitor;
    }
}

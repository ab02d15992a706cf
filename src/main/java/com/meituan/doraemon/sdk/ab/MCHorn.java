/*
 * Wraps the Horn config library for the SDK. init starts Horn and registers the process-mode
 * switch, but only in the main process. It then registers the mini-app gray switch in every
 * process that calls it. register and accessCache move their work off the UI thread. Before each
 * call they apply the debug flag kept in cache storage. setHornDebug saves that flag, deletes
 * matching cached Horn files and runs init again, so the switches register anew.
 */
package com.meituan.doraemon.sdk.ab;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.storage.cache.MCCacheManager;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.process.MCProcessManager;

import java.io.File;

public class MCHorn {

    private static final String TAG = "MCHorn";

    static {
        b.a("935885663dbbee1a4ef89c942f1f9715");
    }

    /**
     * volatile lets the double-checked lock below publish a fully built instance to other threads.
     */
    private static volatile MCHorn instance = null;

    public static MCHorn getInstance() {
        if (instance == null) {
            synchronized (MCHorn.class) {
                if (instance == null) {
                    instance = new MCHorn();
                }
            }
        }

        return instance;
    }

    private MCHorn() {

    }

    /**
     * Horn is initialised before either switch registers, so both registrations run against an
     * initialised Horn.
     */
    public void init(Context context) {
        Horn.init(context);
        if (MCProcessManager.isMainProcess(context)) {
            MCProcessHorn.getInstance().register();
        }
        MiniAppEntryGrayHornV2.getInstance().register();
    }

    private static void registerInternal(final String key, final HornCallback callback) {
        debug(key);
        Horn.register(key, callback);
    }

    /**
     * On the UI thread this returns at once and registration happens later on an MCThreadUtil
     * worker. On any other thread it registers synchronously on the caller.
     */
    public static void register(final String key, final HornCallback callback) {
        if (MCThreadUtil.isOnUiThread()) {
            MCThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    registerInternal(key, callback);
                }
            });
        } else {
            registerInternal(key, callback);
        }
    }

    private static void accessCacheInternal(String key, HornCallback callback) {
        debug(key);
        Horn.accessCache(key, callback);
    }

    /**
     * Same threading rule as register: asynchronous when called on the UI thread, synchronous
     * otherwise.
     */
    public static void accessCache(final String key, final HornCallback callback) {
        if (MCThreadUtil.isOnUiThread()) {
            MCThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    accessCacheInternal(key, callback);
                }
            });
        } else {
            accessCacheInternal(key, callback);
        }
    }

    /**
     * Runs before every register and accessCache, so a changed MCHornDebug value applies to each
     * later call.
     */
    public static void debug(@NonNull String key) {
        boolean isDebug = getHornDebug();
        MCLog.logan(TAG, "isDebug: " + isDebug);
        Horn.debug(MCEnviroment.getAppContext(), key, isDebug);
    }

    public static boolean getHornDebug() {
        // Yields false when nothing has been stored yet.
        return MCCacheManager.getDefaultInstance().getStorage("MCHornDebug", false);
    }

    /**
     * The order matters: store the flag, drop the cached files, then re-run init so the switches
     * register again with the new flag.
     */
    public static void setHornDebug(boolean isDebug) {
        MCCacheManager.getDefaultInstance().setStorage("MCHornDebug", isDebug);
        MCHorn.getInstance().clearMCHornCacheTime();
        MCHorn.getInstance().init(MCEnviroment.getAppContext());
    }

    private static final String HORN_DIR = "/horn";

    /**
     * Does nothing when the horn cache directory is absent. Only plain files whose names start
     * with the given prefix are deleted, and each delete result is ignored.
     */
    private void clearMCHornCacheTime() {
        File file = new File(MCEnviroment.getAppContext().getCacheDir() + HORN_DIR);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i] != null && files[i].isFile() && files[i].getName().startsWith("final_horn_request_doraemon_gray")) {
                        files[i].delete();
                    }
                }
            }

        }
    }
}

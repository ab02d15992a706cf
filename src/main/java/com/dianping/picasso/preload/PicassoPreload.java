/*
 * Keeps one process-wide preload coordinator that does its setup on the host's Handler and then
 * passes scene preload requests to a check-update manager. init must come first: it stores the
 * Handler and posts a task that builds the check-update manager and the storage manager, starts
 * the local storage load, and sets the initialized flag. Until that flag is set, preload re-posts
 * itself on the main looper. The logging and monitor setters post to the same Handler and apply
 * only once the coordinator is initialized and enabled.
 */
package com.dianping.picasso.preload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.dianping.picasso.preload.log.CodeLog;
import com.dianping.picasso.preload.log.CodeLogProxy;
import com.dianping.picasso.preload.monitor.Monitor;
import com.dianping.picasso.preload.monitor.MonitorProxy;
import com.dianping.picasso.preload.network.PicassoCheckUpdateManager;
import com.dianping.picasso.preload.storage.PicassoPreloadStorageManager;
import com.meituan.android.paladin.PaladinResources;

public class PicassoPreload {

    private static PicassoPreload sINSTANCE = null;

    static {
        PaladinResources.trace("dd4cedc2fac3b657c5864960ded63e07");
    }

    /**
     * Lazily creates the single instance; the null check is repeated inside the class lock so two
     * threads that both pass the first check still create only one.
     */
    public static PicassoPreload instance() {
        if (sINSTANCE == null) {
            synchronized (PicassoPreload.class) {
                if (sINSTANCE == null) {
                    sINSTANCE = new PicassoPreload();
                }
            }
        }

        return sINSTANCE;
    }

    private PicassoCheckUpdateManager mCheckUpdateManager;
    private PicassoPreloadStorageManager mStorageManager;

    private Handler clientHandler;

    /**
     * Both flags are static and volatile so the Handler thread that sets isInited and any thread
     * calling preload read the same value; isEnable starts true, so preloading is on until
     * setPreloadEnable(false).
     */
    private static volatile boolean isInited = false;
    private static volatile boolean isEnable = true;

    private Context context;

    private PicassoPreload() {
    }

    /**
     * 初始化,用于初始化必要的信息并开始加载本地存储
     *
     * @param context       应用context
     * @param clientHandler 宿主的Handler
     * @param config        配置信息，不能为空
     */
    public void init(final Context context, @NonNull final Handler clientHandler, final IPicassoPreloadConfig config) {
        // A null config is rejected on the calling thread, before anything is stored or posted.
        if (config == null) {
            throw new IllegalArgumentException("config can not be null!!!!");
        }

        this.context = context;
        this.clientHandler = clientHandler;
        this.clientHandler.post(new Runnable() {
            @Override
            public void run() {
                // Repeated init calls replace context and clientHandler, but only the first posted
                // task to run builds the managers.
                if (!isInited) {
                    mCheckUpdateManager = new PicassoCheckUpdateManager(context.getApplicationContext(), config);
                    mStorageManager = PicassoPreloadStorageManager.getInstance(context.getApplicationContext());
                    mStorageManager.startLoad();
                    // Set last, after startLoad, so preload never reaches mCheckUpdateManager
                    // before it exists.
                    isInited = true;
                }
            }
        });
    }

    /***
     * 场景预加载，传入的是场景的名字
     * @param scene 场景名字
     */
    public void preload(final String scene) {
        if (!isEnable) {
            return;
        }
        if (!isInited) {
            // 尚未初始化时，稍后在主线程重试
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    preload(scene);
                }
            });
        } else {
            // A disabled coordinator returned earlier without queueing anything, so only enabled,
            // initialized calls reach the check-update manager.
            mCheckUpdateManager.checkUpdate(scene);
        }
    }

    /**
     * 设置日志实现。
     * @param codeLog `CodeLog`接口实现
     */
    public void setCodeLog(final CodeLog codeLog) {
        clientHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isInited && isEnable) {
                    CodeLogProxy.getInstance().setCodeLogImpl(codeLog);
                }

            }
        });
    }

    /**
     * 设置是否允许预加载
     * @param isEnable 是否允许预加载
     */
    public void setPreloadEnable(boolean isEnable) {
        // Takes effect at once for preload; setCodeLog and setMonitor read the flag when their
        // posted task runs, not when they are called.
        PicassoPreload.isEnable = isEnable;
    }

    public void setMonitor(final Monitor monitor) {
        clientHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isInited && isEnable) {
                    MonitorProxy.getInstance().setMonitor(monitor);
                }
            }
        });
    }
}

/*
 * Deprecated process-wide facade that answers JS-thread questions by delegating. Host-based calls
 * go to the host's engine or to PicassoThreadManager, and no-argument calls go to the main engine
 * of PicassoJSEngineManager. That engine is looked up with the application context captured when
 * the singleton is first created. No JS state is held here.
 */
package com.dianping.picassocontroller.jse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.meituan.android.paladin.b;

/**
 * 已废弃
 */

@Deprecated
public class SingletonJSEngine {
    /**
     * Volatile so that the double-checked lock in instance() publishes a fully constructed object
     * to other threads.
     */
    private static volatile SingletonJSEngine instance;

    static {
        b.a("8ebe5f7d63fdec20579ccf78cfdadb7c");
    }

    private Context context;

    /**
     * Only the first call's context is used; the context passed on later calls is ignored.
     */
    public static SingletonJSEngine instance(@NonNull Context context) {
        if (instance == null) {
            synchronized (SingletonJSEngine.class) {
                if (instance == null) {
                    instance = new SingletonJSEngine(context);
                }
            }
        }
        return instance;
    }

    private SingletonJSEngine(Context context) {
        // Keeping the application context rather than the caller's avoids holding an Activity
        // alive.
        this.context = context.getApplicationContext();
    }

    /**
     * @return host 所用引擎的 JS Handler
     */
    @Deprecated
    public Handler getJsHandler(@NonNull PCSHostWrapper host) {
        return host.getEngine().getJsHandler();
    }


    @Deprecated
    public Looper getJSLooper(@NonNull PCSHostWrapper host) {
        return host.getJsHandler().getLooper();
    }


    @Deprecated
    public Looper getJSLooper() {
        // The main engine is looked up again on every call instead of being cached.
        return PicassoJSEngineManager.getInstance(context).getMainEngine().getJsHandler().getLooper();
    }

    @Deprecated
    public boolean isInJSThread(@NonNull PCSHostWrapper host) {
        return PicassoThreadManager.inJSThread(host);
    }

    @Deprecated
    public boolean isInJSThread() {
        return Looper.myLooper() == getJSLooper();
    }

    @Deprecated
    public Handler getJsHandler() {
        return PicassoJSEngineManager.getInstance(context).getMainEngine().getJsHandler();
    }
}

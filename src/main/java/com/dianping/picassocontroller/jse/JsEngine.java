package com.dianping.picassocontroller.jse;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import android.text.TextUtils;

import com.dianping.picassocontroller.debug.DebugClient;
import com.dianping.picassocontroller.debug.DebugConfig;
import com.dianping.picassocontroller.monitor.PerfMonitor;

/**
 * One JS engine: the thread that Picasso scripts of its pages run on. Each page runs its bundle
 * in a scope of its own (PicassoViewController), on this thread.
 */
public class JsEngine {

    private static int count;

    public interface ReadyCallback {
        void onReady();
    }

    private final HandlerThread jsThread;
    private ReadyCallback readyCallback;
    private boolean ready;
    private final PerfMonitor monitor = new PerfMonitor();

    public JsEngine(Context context) {
        synchronized (JsEngine.class) {
            jsThread = new HandlerThread("picasso-js-" + count++);
        }
        jsThread.start();
        new Handler(jsThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                ReadyCallback callback;
                synchronized (JsEngine.this) {
                    ready = true;
                    callback = readyCallback;
                }
                if (callback != null) {
                    callback.onReady();
                }
            }
        });
    }

    /** The callback hears of the engine's start; set after the start, it is told at once. */
    public void setReadyCallback(ReadyCallback callback) {
        boolean now;
        synchronized (this) {
            readyCallback = callback;
            now = ready;
        }
        if (now && callback != null) {
            callback.onReady();
        }
    }

    /**
     * Ties the engine to the developer's debugger when one is named (DebugConfig.debugUrl,
     * "host[:port]"): its live-load socket connects there, as a page opened with "serverip" does.
     */
    public void start() {
        if (!TextUtils.isEmpty(DebugConfig.debugUrl)) {
            DebugClient.getInstance().setServer("http://" + DebugConfig.debugUrl);
            DebugClient.getInstance().connect();
        }
    }

    /** Times the steps of the pages this engine runs. */
    public PerfMonitor getMonitor() {
        return monitor;
    }

    public HandlerThread getJsThread() {
        return jsThread;
    }

    /** The engine keeps no cache beyond its pages' scopes, which go with their pages. */
    public void trimMemory(Context context) {
    }
}

/*
 * Gives callers one shared background Looper from a HandlerThread named "daemon", started on first
 * use. getLooper falls back to the main Looper when no thread looper is available. It reports that
 * case through NetworkConfig.monitor() with the device model and Android release.
 */
package com.dianping.nvnetwork.util;

import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import com.dianping.nvnetwork.NetworkConfig;

import org.json.JSONObject;

public class DaemonLooper {

    static {
        com.meituan.android.paladin.b.a("9c46baec7bb56e395fc2b367a0ec97fd");
    }

    private static AtomicBoolean notStarted = new AtomicBoolean(true);
    private static AtomicReference<HandlerThread> daemonThread = new AtomicReference<>();

    /**
     * Synchronized, and the notStarted flag flips only once, so at most one thread is ever
     * started.
     */
    public static synchronized void ensureStarted() {
        if (daemonThread.get() != null) {
            return;
        }
        HandlerThread thread = new HandlerThread("daemon");
        if (notStarted.get()) {
            notStarted.set(false);
            thread.start();
            daemonThread.set(thread);
        }
    }

    public static Looper getLooper() {
        if (daemonThread.get() == null) {
            ensureStarted();
        }
        HandlerThread thread = daemonThread.get();
        // HandlerThread.getLooper waits until the thread's looper is ready. It returns null if the
        // thread is no longer alive.
        Looper looper = (thread == null) ? Looper.getMainLooper() : thread.getLooper();
        if (looper != null) {
            return looper;
        }
        try {
            String deviceModel = Build.MODEL;
            String androidVersion = Build.VERSION.RELEASE;
            JSONObject additional = new JSONObject();
            additional.put("deviceModel", deviceModel);
            additional.put("androidVersion", androidVersion);
            NetworkConfig.monitor().pv4(0, "daemon_null_looper", 0, 0, 200, 0, 0, 0, "",
                    additional.toString());
        } catch (Exception e) {
            // ignore
        }
        // Callers always get a non-null Looper. A failure to build or send the report is ignored.
        return Looper.getMainLooper();
    }
}

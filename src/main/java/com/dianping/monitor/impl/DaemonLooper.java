/*
 * Provides a lazily started background thread named "daemon" that runs its own Looper, for
 * handlers whose work should stay off the main thread.
 */
package com.dianping.monitor.impl;

import android.os.Looper;

import com.meituan.android.paladin.PaladinResources;

class DaemonLooper {
    private static Looper looper;
    private static Thread thread;

    static {
        PaladinResources.register("961c0828c65c0585df818842b7dd768b");
        thread = null;
        looper = null;
    }

    private static volatile boolean stopped;

    /**
     * Synchronized so only one thread is created; the caller waits on holder.take() until the new
     * thread has prepared its Looper and published it.
     */
    public synchronized static void start() {
        if (thread == null) {
            final com.dianping.utils.BlockingItem<Looper> holder = new com.dianping.utils.BlockingItem<Looper>();
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    Looper looper = Looper.myLooper();
                    holder.put(looper);
                    // keep the looper running after uncaught exceptions
                    while (stopped == false) {
                        try {
                            Looper.loop();
                        } catch (Exception e) {
                            continue;
                        }
                    }
                }
            }, "daemon");
            stopped = false;
            thread.start();
            try {
                looper = holder.take();
            } catch (InterruptedException e) {
            }
        }
    }

    public static Looper getLooper() {
        if (looper == null) {
            start();
        }
        // Falls back to the main Looper when the wait in start() was interrupted and no looper was
        // stored.
        return looper == null ? Looper.getMainLooper() : looper;
    }

}

/*
 * Keeps one shared background thread with its own Looper, started on first use. The thread
 * prepares a Looper and passes it to the starting caller through a BlockingSlot. It then re-enters
 * Looper.loop while quit is false, so an exception from a message restarts the loop instead of
 * ending the thread.
 */
package com.dianping.util;

import android.os.Looper;

public class BackgroundLooper {

    private static volatile boolean quit;
    private static Looper looper;
    private static Thread thread;

    static {
        com.meituan.android.paladin.b.a("a801279580ec375359aa9e9317363bb6");
        thread = null;
        looper = null;
    }

    /**
     * 启动后台线程，并等待其 Looper 准备好
     */
    public static synchronized void ensureStarted() {
        // Once thread is set, later calls return at once, even if the earlier take was
        // interrupted.
        if (thread == null) {
            BlockingSlot slot = new BlockingSlot();
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    Looper looper = Looper.myLooper();
                    slot.put(looper);
                    while (!BackgroundLooper.quit) {
                        try {
                            Looper.loop();
                        } catch (Exception e) {

                        }
                    }
                }
            }, "daemon");
            quit = false;
            thread.start();
            try {
                looper = (Looper) slot.take();
            } catch (InterruptedException e) {

            }
        }
    }

    public static Looper getLooper() {

        if (looper == null) {
            ensureStarted();
        }
        // looper stays null only if the take was interrupted; callers then get the main Looper.
        return looper == null ? Looper.getMainLooper() : looper;

    }

}

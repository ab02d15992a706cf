/*
 * Runs one Android Looper on a pooled background thread so other code can post work to it and have
 * it run off the main thread. start() submits the loop and waits until the worker hands its Looper
 * back; looper() starts it lazily; stop() quits the loop and clears the state so a later start()
 * creates a new one.
 */
package com.dianping.starman.util;

import android.os.Looper;

import com.meituan.android.paladin.b;
import com.dianping.utils.BlockingItem;
import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Description : 守护线程，运行外界不断向守护线程的looper中发送消息，保证当前
 * 队列的异步执行，并同时提供当前队列的looper供外界使用
 * 通过异步的方式得到
 */

public class Daemon {

    static {
        b.a("c866a52419b091901a907f185ff2cb1d");
    }

    private static ExecutorService mDaemonThreadPool = Jarvis.a("Starman-Daemon");

    private static Future mDaemonFuture = null;

    /**
     * Volatile because the worker thread reads it in its loop while stop() writes it from another
     * thread.
     */
    private static volatile boolean shouldStop;

    /**
     * Null means no loop is running; start() sets it and stop() clears it.
     */
    private static Looper looper = null;

    public static synchronized void start() {
        // Does nothing when a loop already exists, so repeated calls are harmless.
        if (mDaemonThreadPool != null && looper == null) {
            final BlockingItem<Looper> blockingItem = new BlockingItem<>();
            shouldStop = false;
            mDaemonFuture = mDaemonThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    // Looper.prepare throws if the thread already has a Looper, which can happen
                    // on a reused pool thread.
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    Looper looper = Looper.myLooper();
                    blockingItem.put(looper);
                    // Looper.loop returns only after quit or ends by exception; an exception
                    // restarts the loop unless stop() has set shouldStop.
                    while (!shouldStop) {
                        try {
                            Looper.loop();
                        } catch (Exception fe) {
                        }
                    }
                }
            });

            // If interrupted, keep waiting for the looper and restore the interrupt status afterwards.
            boolean interrupted = false;
            while (looper == null) {
                try {
                    looper = blockingItem.take();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static synchronized void stop() {
        // Set before quit so the worker leaves its while loop instead of calling Looper.loop
        // again.
        shouldStop = true;
        if (mDaemonFuture != null && looper != null) {
            looper.quit();
            try {
                if (mDaemonFuture != null) {
                    // cancel(false) does not interrupt the worker; the quit above is what ends the
                    // loop.
                    mDaemonFuture.cancel(false);
                }
            } catch (Exception e) {
            }
            mDaemonFuture = null;
            looper = null;
        }
    }

    public static Looper looper() {
        if (looper == null) {
            start();
        }
        // Falls back to the main Looper when start() could not create one, for example when the
        // pool is null.
        return looper == null ? Looper.getMainLooper() : looper;
    }

}

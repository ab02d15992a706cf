/*
 * Runs at most one time-out at a time on the main looper: startMonitor posts a delayed task that
 * calls back, stopMonitor withdraws it, and pending is non-null just while one waits.
 */
package com.dianping.videoview.utils.buffermonitor;

import android.os.Handler;
import android.os.Looper;

/**
 * A Monitor on the main thread's handler: the time-out runs on the main thread.
 */
public class BufferTimeOutMonitor implements Monitor {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    @Override
    public void startMonitor(long timeoutMillis, final TimeOutCallback callback, boolean restart) {
        if (pending != null) {
            if (!restart) {
                return;
            }
            stopMonitor();
        }
        pending = new Runnable() {
            @Override
            public void run() {
                // Cleared before the callback runs, so a startMonitor called from inside onTimeOut
                // starts a new watch instead of being ignored as a running one.
                pending = null;
                if (callback != null) {
                    callback.onTimeOut();
                }
            }
        };
        handler.postDelayed(pending, timeoutMillis);
    }

    @Override
    public void stopMonitor() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}

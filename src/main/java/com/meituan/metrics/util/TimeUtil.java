package com.meituan.metrics.util;

import android.os.Process;
import android.os.SystemClock;

public class TimeUtil {

    /**
     * Monotonic milliseconds since boot, for measuring durations.
     */
    public static long now() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Wall-clock milliseconds, for timestamps that are stored or compared across runs.
     */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * When this process started, on the same clock as {@link #now()}.
     */
    public static long getStartTime() {
        return Process.getStartElapsedRealtime();
    }
}

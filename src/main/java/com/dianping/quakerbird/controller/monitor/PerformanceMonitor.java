package com.dianping.quakerbird.controller.monitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Times the steps a task runs on the JS engine: each key is marked when queued, started and ended;
 * at its end the listener, if set, is told the queued-to-end and start-to-end times.
 */
public class PerformanceMonitor {

    public static final int TYPE_WAIT = 0;
    public static final int TYPE_COST = 1;

    private static final AtomicInteger sUniqueId = new AtomicInteger();

    private final Map<String, Long> marks = new ConcurrentHashMap<>();
    private volatile TimingListener listener;

    public void setTimingListener(TimingListener listener) {
        this.listener = listener;
    }

    /** A key of the method and its first two arguments, made unique by a counter. */
    public String buildKey(String method, Object... args) {
        StringBuilder key = new StringBuilder(method);
        for (int i = 0; args != null && i < Math.min(args.length, 2); i++) {
            key.append(i == 0 ? ":" : ",").append(args[i]);
        }
        return key.append("@").append(sUniqueId.incrementAndGet()).toString();
    }

    public void markQueued(String key) {
        marks.put(key + "_queued", System.currentTimeMillis());
    }

    public void markStart(String key) {
        marks.put(key + "_start", System.currentTimeMillis());
    }

    public void markEnd(String key) {
        long end = System.currentTimeMillis();
        Long queued = marks.remove(key + "_queued");
        Long start = marks.remove(key + "_start");
        TimingListener l = listener;
        if (l == null || start == null) {
            return;
        }
        if (queued != null) {
            l.onTiming(key, TYPE_WAIT, start - queued);
        }
        l.onTiming(key, TYPE_COST, end - start);
    }
}

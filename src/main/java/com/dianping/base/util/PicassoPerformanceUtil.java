package com.dianping.base.util;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Times the steps of loading a Picasso page: startEvent marks the start of an event, addEvent the
 * time since that start at which each numbered step was reached.
 */
public class PicassoPerformanceUtil {

    private static final PicassoPerformanceUtil INSTANCE = new PicassoPerformanceUtil();

    private final Map<String, Long> starts = new HashMap<>();

    public static PicassoPerformanceUtil getInstance() {
        return INSTANCE;
    }

    public synchronized void startEvent(String event) {
        starts.put(event, SystemClock.elapsedRealtime());
    }

    /** Logs the step's time since the event's start, in ms (-1 when the event was never started). */
    public synchronized void addEvent(String event, int step) {
        Long start = starts.get(event);
        long elapsed = start == null ? -1 : SystemClock.elapsedRealtime() - start;
        Log.d("PicassoPerformance", event + " step " + step + ": " + elapsed + "ms");
    }
}

package com.dianping.monitor;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Times a named screen or step: startEvent marks its start, addEvent(key, n) marks step n, and
 * sendEvent reports each step's time since the start to the monitor service and ends the event.
 */
public class SpeedMonitorService {

    private final MonitorService monitor;
    private final Map<String, Long> starts = new HashMap<>();
    private final Map<String, TreeMap<Integer, Long>> steps = new HashMap<>();

    public SpeedMonitorService(MonitorService monitor) {
        this.monitor = monitor;
    }

    public synchronized void startEvent(String key) {
        starts.put(key, SystemClock.elapsedRealtime());
        steps.put(key, new TreeMap<Integer, Long>());
    }

    public synchronized void addEvent(String key, int step) {
        Long start = starts.get(key);
        if (start != null) {
            steps.get(key).put(step, SystemClock.elapsedRealtime() - start);
        }
    }

    public synchronized void sendEvent(String key) {
        starts.remove(key);
        TreeMap<Integer, Long> marks = steps.remove(key);
        if (marks == null || monitor == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Map.Entry<Integer, Long> mark : marks.entrySet()) {
            monitor.pv(now, "speed." + key + "." + mark.getKey(), 0, 0, 200, 0, 0, mark.getValue().intValue());
        }
    }
}

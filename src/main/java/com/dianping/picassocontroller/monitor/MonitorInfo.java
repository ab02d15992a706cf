package com.dianping.picassocontroller.monitor;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The steps a host's monitor recorded (network requests of its bridge modules and the like): for
 * each step name, its start, its duration and what was noted with it.
 */
public class MonitorInfo {

    public static class Record {
        public final long startTime;
        public final long duration;
        public final Map<String, String> extra;

        Record(long startTime, long duration, Map<String, String> extra) {
            this.startTime = startTime;
            this.duration = duration;
            this.extra = extra;
        }
    }

    private final Map<String, Record> records = new LinkedHashMap<>();

    public void record(String name, long startTime, long endTime, HashMap map) {
        synchronized (this) {
            records.put(name, new Record(startTime, endTime - startTime, map));
        }
        onRecord(name, startTime, endTime - startTime, map);
    }

    /** Told of each step recorded, with its start and duration; a listener's kind hears them here. */
    public void onRecord(String name, long startTime, long duration, HashMap<String, String> map) {
    }

    public synchronized Record getRecord(String name) {
        return records.get(name);
    }
}

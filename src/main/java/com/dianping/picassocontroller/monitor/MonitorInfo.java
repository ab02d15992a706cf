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

    public synchronized void record(String name, long startTime, long endTime, HashMap map) {
        records.put(name, new Record(startTime, endTime - startTime, map));
    }

    public synchronized Record getRecord(String name) {
        return records.get(name);
    }
}

package com.dianping.monitor.metric;

/**
 * Reports metric records in batches. A record is handed over as report, addRecord or addMetric,
 * and a metric's sampling rate read as getSampleRate or getCount: the names are one operation each,
 * and a reporter implements whichever of them it knows.
 */
public interface MetricReporter {

    default int getSampleRate(String key) {
        return getCount(key);
    }

    default int getCount(String key) {
        return getSampleRate(key);
    }

    default void report(MetricRecord record) {
        addRecord(record);
    }

    default void addRecord(MetricRecord record) {
        addMetric(record);
    }

    default void addMetric(MetricRecord record) {
        report(record);
    }

    /** Sends what waits now. */
    void flush();
}

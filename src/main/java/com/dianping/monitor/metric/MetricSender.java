package com.dianping.monitor.metric;

/**
 * Sends metric data in batches; flush sends what waits now.
 */
public interface MetricSender {
    void send(MetricData data);

    /** The sampling rate (0..1000) configured for the metric, or -1 when none is. */
    int getConfigRateData(String name);

    void flush();
}

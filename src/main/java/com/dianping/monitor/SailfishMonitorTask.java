package com.dianping.monitor;

/**
 * Times the steps of one task and reports them.
 */
public interface SailfishMonitorTask {
    void startSpeedMonitor(String task);

    void recordStep(String step);

    void report();
}

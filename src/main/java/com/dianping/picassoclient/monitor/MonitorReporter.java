package com.dianping.picassoclient.monitor;

/**
 * The client's performance reports, sent as monitor pv records.
 */
public interface MonitorReporter {

    void pv(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime);

    /** One request: its key, time taken, status code and size. */
    default void report(String key, int elapsedTime, int code, long size) {
        pv(0, key, 0, 0, code, 0, (int) size, elapsedTime);
    }

    void reportPv(String pageName, int pageType, int count, long duration);
}

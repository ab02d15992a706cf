package com.sankuai.xm.extend;

/**
 * Long-connection traffic reporting an ExtendProvider supplies.
 */
public interface DataReportTraffic {
    void logLcTrafficStaticsEvent(long downSize, long upSize);
}

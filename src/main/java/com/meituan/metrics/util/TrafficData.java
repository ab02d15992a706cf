package com.meituan.metrics.util;

/**
 * Bytes sent and received.
 */
public class TrafficData {

    public long txBytes;
    public long rxBytes;
}

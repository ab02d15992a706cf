/*
 * Holds tunnel tuning values as public fields with defaults; callers read and write them directly,
 * and this class applies no checks to them.
 */
package com.dianping.nvtunnelkit.ext;

public class TunnelConfig {
    public int maxRetryCount = 3;
    public int maxQueueSize = 20;
    public int maxSendRetry = 3;
    public int concurrency = 1;
    public int heartbeatRetry = 3;
    public int ackRetry = 3;
    public int sendTimeout = 600;
    public int ackTimeout = 600;
    public int bufferLimit = 50;
    public int reconnectIntervalMs = 1000;

    static {
        com.meituan.android.paladin.b.a("3cb807abc05719f5e2aad31993cddd96");
    }
}

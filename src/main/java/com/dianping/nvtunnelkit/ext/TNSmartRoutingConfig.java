/*
 * Holds mutable tuning values for address racing, with defaults: ping rounds, how many addresses
 * to keep, delays, intervals per network type and round-trip-time thresholds.
 */
package com.dianping.nvtunnelkit.ext;

import com.meituan.android.paladin.b;

public class TNSmartRoutingConfig {

    static {
        b.a("3cb807abc05719f5e2aad31993cddd96");
    }

    public int racingPingTimes = 3;          //赛车固定轮次(Ping的次数)
    public int wifiRttResultNum = 20;


    public int racetrackHigh = 3;          //赛道优选数
    public int racetrackLow = 1;

    public int racingDelayHigh = 3;
    public int racingDelayLow = 3;

    public int racingIntervalWifi = 600;
    public int racingIntervalCelluar = 600;

    public int rttThresholdHigh = 50;
    public int rttThresholdLow = 1000;

}

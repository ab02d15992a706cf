/*
 * Mutable per-connection record that travels as event data and is kept in the debug monitor's
 * connection map, looked up by key.
 */
package com.dianping.nvnetwork.debug;

import com.meituan.android.paladin.PaladinResources;

public class ConnectionInfo {
    static {
        PaladinResources.register("33985cc3a408f7f2511eba678c410f7a");
    }
    public int requestCount;
    public int ackCount;
    public int rate;
    public int rtt;
    public String key;
    public String address;
    public int port;
    public String route;
    public double score;

    /**
     * Copies the counters, rtt, score and port in place; this object's key, address and route stay
     * as they were.
     */
    public void copyStatsFrom(ConnectionInfo info) {
        this.requestCount = info.requestCount;
        this.ackCount = info.ackCount;
        this.rate = info.rate;
        this.rtt = info.rtt;
        this.score = info.score;
        this.port = info.port;
    }
}

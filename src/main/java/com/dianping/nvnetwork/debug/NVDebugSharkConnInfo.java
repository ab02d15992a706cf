/*
 * Holds one shark connection's stats for the debug panel; NVNetworkDebug keeps these keyed by
 * connId.
 */
package com.dianping.nvnetwork.debug;

import com.meituan.android.paladin.b;

public class NVDebugSharkConnInfo {

    static {
        b.a("33985cc3a408f7f2511eba678c410f7a");
    }

    public String connId;
    public int requestCount;
    public int averageAckTime;
    public int averageRate;
    public int averageRtt;
    public double score;

    public String ip;
    public String city;
    public int allReqCount;

    /**
     * Copies only the counters and score; connId, ip and city are kept, so a city already resolved
     * for this entry survives later updates.
     */
    public void update(NVDebugSharkConnInfo info) {
        this.requestCount = info.requestCount;
        this.averageAckTime = info.averageAckTime;
        this.averageRate = info.averageRate;
        this.averageRtt = info.averageRtt;
        this.score = info.score;
        this.allReqCount = info.allReqCount;
    }
}

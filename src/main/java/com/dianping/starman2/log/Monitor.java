/*
 * Sends request metrics through the base monitor service, configured from StarmanEnv's app context
 * and catId, with dpId as the union id.
 */
package com.dianping.starman2.log;

import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.starman2.StarmanEnv;
import com.meituan.android.paladin.b;

public class Monitor extends BaseMonitorService {
    static {
        b.a("5ed3a85342495ba6ebdaa3aebc6db6b1");
    }

    public Monitor() {
        super(StarmanEnv.appContext, StarmanEnv.catId);
    }

    @Override
    protected String getUnionid() {
        return StarmanEnv.dpId;
    }

    public void pv4(String url, int statuscode, int downbytes, int delay) {
        // Keeps only URL, status, downloaded bytes and delay, passing zero or null for every other
        // argument of the base pv4.
        super.pv4(0, url, 0, 0, statuscode, 0, downbytes, delay, null, null);
    }
}

/*
 * Holds one lazily created shared instance that passes monitoring reports to a Monitor set by the
 * host. Until setMonitor receives a non-null value, doMonitor drops every report without error.
 */
package com.dianping.picasso.preload.monitor;

import com.meituan.android.paladin.b;

/**
 *  监控代理类
 */
public class MonitorProxy {
    private Monitor mMonitor;
    private static MonitorProxy sInstance;

    static {
        b.a("1703e6fd4aa73d19ef9315afe893e3cf");
    }

    private MonitorProxy() {
    }

    public static MonitorProxy getInstance() {
        if (sInstance == null) {
            synchronized (MonitorProxy.class) {
                if (sInstance == null) {
                    sInstance = new MonitorProxy();
                }
            }
        }
        return sInstance;
    }

    /**
     * 监控
     */
    public void doMonitor(String api, int status, int code, long nlength) {
        // Arguments pass through unchanged; the update check puts elapsed milliseconds in status
        // and SUCCESS or FAIL in code.
        if (mMonitor != null) {
            mMonitor.doMonitor(api, status, code, nlength);
        }
    }

    public void setMonitor(Monitor monitor) {
        mMonitor = monitor;
    }
}

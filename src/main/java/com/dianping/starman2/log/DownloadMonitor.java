/*
 * Monitoring client bound to GlobalConfig's context, app id and union id; reportDownload forwards
 * a type and three numbers into fixed pv4 slots and zero-fills the rest.
 */
package com.dianping.starman2.log;

import com.dianping.starman2.GlobalConfig;

/**
 * 日志上报
 */
public class DownloadMonitor extends com.dianping.monitor.impl.BaseMonitorService {

    static {
        com.meituan.android.paladin.b.a("5ed3a85342495ba6ebdaa3aebc6db6b1");
    }

    public DownloadMonitor() {
        super(GlobalConfig.context, GlobalConfig.appId);
    }


    @Override
    protected String getUnionid() {
        return GlobalConfig.unionId;
    }

    public void reportDownload(String downloadType, int value1, int value2, int value3) {
        super.pv4(0, downloadType, 0, 0, value1, 0, value2, value3, null, null);
    }

}

/*
 * In debuggable builds, turns on the monitor service's DEBUG flag during synchronous startup;
 * other builds leave it unchanged.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.app.DeviceInfo;
import com.dianping.init.base.BaseInit;
import com.dianping.monitor.impl.BaseMonitorService;
import com.meituan.android.paladin.PaladinResources;

public class CatEnvInit extends BaseInit {
    static {
        PaladinResources.mark("429d9541ca275501466ba470ae360ffd");
    }

    @Override
    public void init(Application application) {
        super.init(application);
        if (DeviceInfo.isDebuggable()) {
            try {
                // A SecurityException here is caught and printed, so this init step still
                // finishes.
                BaseMonitorService.DEBUG = true;
            } catch (
                    SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String tag() {
        return "CatEnvInit";
    }
}

/*
 * Starts the EhCore SDK after the base class's asyncInit, with a host config whose getAppSecret
 * returns the app version name and whose getAppId returns a fixed id.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.app.Environment;
import com.dianping.init.base.AbstractSdkInit;

public class MerEHCoreInit extends AbstractSdkInit {
    static {
        com.meituan.android.paladin.b.a("67ac39c110edad7993c77fd726253d05");
    }

    @Override
    public void asyncInit(Application application) {
        super.asyncInit(application);
        // The version name is read each time EhCore calls getAppSecret, not captured once here.
        com.sankuai.ehcore.EhCore.init(application, new com.sankuai.ehcore.EhCore.HostConfig() {
            @Override
            public String getAppSecret() {
                return Environment.versionName();
            }

            @Override
            public String getAppId() {
                return "dpmerchant";
            }
        });
    }

    @Override
    public String tag() {
        return "MerEHCoMerreInit";
    }
}

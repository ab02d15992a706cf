/*
 * Starts EhCore on the background init path, giving it a fixed app id and the app's version name
 * as the secret, each read on every call.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.app.DeviceInfo;
import com.dianping.init.base.BaseInit;
import com.sankuai.ehcore.EhCore;

public class MerEHCoMerreInit extends BaseInit {
    static {
        com.meituan.android.paladin.b.a("67ac39c110edad7993c77fd726253d05");
    }

    @Override
    public void asyncInit(Application app) {
        super.asyncInit(app);
        EhCore.init(app, new EhCore.HostConfig() {
            @Override
            public String getAppSecret() {
                return DeviceInfo.getVersionName();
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

/*
 * Initialises MTGuard on the background init path, passing an app key and two asset file names
 * straight through.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.init.base.BaseInit;
import com.meituan.android.common.mtguard.MTGuard;

public class MtGuardInit extends BaseInit {
    static {
        com.meituan.android.paladin.b.a("cb4ef60d45caca2e5512b06504c6a84c");
    }

    @Override
    public void asyncInit(Application app) {
        super.asyncInit(app);
        MTGuard.init(app, "YOUR_MTGUARD_APP_KEY", "ms_com.dianping.dppos.png", "ppd_com.dianping.dppos.xbt");
    }

    @Override
    public String tag() {
        return "MtGuardInit";
    }
}

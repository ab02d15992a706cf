/*
 * Registers two activity lifecycle observers on the application: a StartupActivityCallbacks bound
 * to the MerApplication, then an ApplicationLifeInit.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.base.app.MerApplication;
import com.dianping.init.base.BaseInit;
import com.dianping.init.utils.StartupActivityCallbacks;
import com.meituan.android.paladin.PaladinResources;

public class LifeCycleInit extends BaseInit {

    static {
        PaladinResources.init("e6202f789def96897d79f9879ef4f20e");
    }

    @Override
    public void init(Application application) {
        super.init(application);
        StartupActivityCallbacks callback = new StartupActivityCallbacks((MerApplication) application);
        // Android dispatches lifecycle callbacks in registration order, so
        // StartupActivityCallbacks sees each activity event before ApplicationLifeInit.
        application.registerActivityLifecycleCallbacks(callback);
        application.registerActivityLifecycleCallbacks(new ApplicationLifeInit());
    }

    @Override
    public String tag() {
        return "LifeCycleInit";
    }
}

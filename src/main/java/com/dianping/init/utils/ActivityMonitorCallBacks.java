/*
 * Starts the Metrics speed meter when the first activity other than the splash screen or the
 * merchant main activity is created, then unregisters itself. A registered instance therefore
 * fires at most once.
 */
package com.dianping.init.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.base.app.MerApplication;
import com.meituan.android.aurora.ActivitySwitchCallbacks;
import com.meituan.android.paladin.b;

public class ActivityMonitorCallBacks extends ActivitySwitchCallbacks {


    static {
        b.a("372091e46256561b4585ca4389293e1c");
    }


    private MerApplication application;

    public ActivityMonitorCallBacks(MerApplication application) {
        this.application = application;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        String name = activity.getClass().getName();
        // The class name is compared exactly, so subclasses of these two activities still trigger
        // the meter.
        if (TextUtils.equals(name, "com.dianping.merchant.main.activity.app.SplashScreenActivity")
                || TextUtils.equals(name, "com.dianping.activity.MerchantMainActivity")) {
            return;
        }
        // first page after splash/main: notify metrics once, then stop listening
        com.meituan.metrics.Metrics.getInstance().startSpeedMeter();
        application.unregisterActivityLifecycleCallbacks(this);
    }
}

/*
 * Activity lifecycle callback that starts the Metrics speed meter when the first activity other
 * than the splash and main screens is created, then removes itself.
 */
package com.dianping.init.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.base.app.MerApplication;
import com.meituan.android.aurora.ActivitySwitchCallbacks;

public class StartupActivityCallbacks extends ActivitySwitchCallbacks {

    /**
     * The application whose callback list this object removes itself from, so it must be the one
     * it was registered on.
     */
    private MerApplication app;

    static {
        com.meituan.android.paladin.b.a("372091e46256561b4585ca4389293e1c");
    }

    public StartupActivityCallbacks(MerApplication app) {
        this.app = app;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        String activityName = activity.getClass().getName();
        // the first activity that is neither the splash nor the main screen triggers metrics once
        if (!TextUtils.equals(activityName, "com.dianping.merchant.main.activity.app.SplashScreenActivity")
                && !TextUtils.equals(activityName, "com.dianping.activity.MerchantMainActivity")) {
            com.meituan.metrics.Metrics.getInstance().startSpeedMeter();
            // Unregistering here makes later activity creations skip the check and never restart
            // the speed meter.
            app.unregisterActivityLifecycleCallbacks(this);
        }
    }
}

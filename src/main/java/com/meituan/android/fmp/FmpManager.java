/*
 * Starts first-meaningful-paint tracking. startTracking initializes the Horn config, hands the
 * environment to the reporter, registers activity lifecycle callbacks and initializes FmpLog, in
 * that order. The callbacks decide for each created activity whether detection is on and start the
 * detector for it. They then forward resumes and stop the detector on pause, all gated by one
 * shared static flag.
 */
package com.meituan.android.fmp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.meituan.android.fmp.horn.FmpHornConfig;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.hotel.android.hplus.fmplog.FmpLog;

public final class FmpManager {

    /**
     * Rewritten on each activity creation, so it reflects the most recently created activity and
     * also gates resume and pause for any other activity.
     */
    public static boolean fmpEnabled = false;

    static {
        PaladinResources.register("1a89bcca16a17319e563576212dec0e9");
    }

    private FmpManager() {
    }

    public static void startTracking(FmpEnvironment fmpEnvironment) {
        // Any exception during setup is swallowed, so a failure partway through silently skips the
        // remaining steps.
        try {
            if (fmpEnvironment == null || fmpEnvironment.getContext() == null) {
                return;
            }
            FmpHornConfig.init(fmpEnvironment.getContext(), fmpEnvironment.getChannel());
            FmpReporter.getInstance().setConfig(fmpEnvironment);
            registerLifecycleCallbacks(fmpEnvironment.getContext());
            FmpLog.init(fmpEnvironment.getContext());
        } catch (Exception e) {}
    }

    private static void registerLifecycleCallbacks(Context context) {
        if (context == null) {
            return;
        }
        // The debug switch is read from default shared preferences only once, at registration
        // time.
        FmpDetector.testMode = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_fmp_debug", false);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                //在Activity创建之初判定是否开启FMP检测
                fmpEnabled = FmpEnabler.isFmpEnabled(activity);
                if (fmpEnabled) {
                    FmpDetector.getInstance().startMonitor(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (fmpEnabled) {
                    FmpDetector.getInstance().onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (fmpEnabled) {
                    FmpDetector.getInstance().stopMonitor(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}

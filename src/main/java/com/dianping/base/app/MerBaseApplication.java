package com.dianping.base.app;

import android.app.Activity;
import android.os.Bundle;

import com.dianping.base.entity.HuiShpConfig;
import com.dianping.base.entity.ShopConfig;
import com.dianping.monitor.MonitorService;
import com.dianping.monitor.SpeedMonitorService;
import com.meituan.android.aurora.ActivitySwitchCallbacks;
import com.meituan.android.common.fingerprint.FingerprintManager;

import java.lang.ref.WeakReference;

/**
 * The merchant application's base: it keeps the screen the user sees now.
 */
public class MerBaseApplication extends NovaApplication {

    /**
     * The last resumed activity, held weakly so a closed screen can go; null before the first.
     */
    public WeakReference<Activity> currentAct;

    private ShopConfig shopConfig;

    private HuiShpConfig huiShopConfig;

    /**
     * The device fingerprint, set by the startup task FingerPrintInit; null until it has run.
     */
    public FingerprintManager fingerprintManager;

    private SpeedMonitorService speedMonitor;

    private AppLaunchSpeedHelper appLaunchSpeedHelper;

    public static MerBaseApplication instance() {
        return (MerBaseApplication) DPApplication.instance();
    }

    /**
     * The shop the signed-in account works on now.
     */
    public ShopConfig shopConfig() {
        if (shopConfig == null) {
            shopConfig = new ShopConfig(this);
        }
        return shopConfig;
    }

    /**
     * The shop the quick-pay (hui) records are shown for, kept apart from shopConfig.
     */
    public HuiShpConfig huiShopConfig() {
        if (huiShopConfig == null) {
            huiShopConfig = new HuiShpConfig(this);
        }
        return huiShopConfig;
    }

    /**
     * Times screens and steps, reporting to the app's monitor service.
     */
    public synchronized SpeedMonitorService speedMonitor() {
        if (speedMonitor == null) {
            speedMonitor = new SpeedMonitorService((MonitorService) getService("monitor"));
        }
        return speedMonitor;
    }

    /**
     * The launch timing, started when the app is created.
     */
    public AppLaunchSpeedHelper getAppLaunchSpeedHelper() {
        return appLaunchSpeedHelper;
    }

    @Override
    public void onCreate() {
        appLaunchSpeedHelper = new AppLaunchSpeedHelper(System.currentTimeMillis());
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivitySwitchCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentAct = new WeakReference<>(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentAct = new WeakReference<>(activity);
            }
        });
    }
}

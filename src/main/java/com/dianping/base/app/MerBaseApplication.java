package com.dianping.base.app;

import android.app.Activity;
import android.os.Bundle;

import com.dianping.base.entity.ShopConfig;
import com.meituan.android.aurora.ActivitySwitchCallbacks;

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

    @Override
    public void onCreate() {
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

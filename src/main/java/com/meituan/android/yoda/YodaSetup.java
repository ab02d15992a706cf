package com.meituan.android.yoda;

import android.content.Context;
import android.support.annotation.Nullable;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.config.launch.LaunchConfig;
import com.meituan.android.yoda.config.launch.LaunchConfigHolder;
import com.meituan.android.yoda.config.ui.BaseUiConfig;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.data.CallerRegistry;
import com.meituan.android.yoda.model.ModelRegistry;
import com.meituan.android.yoda.model.behavior.BehaviorHelper;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.network.YodaNetworkBase;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.util.FragmentStackManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Setup for yoda. we will call init when launching yoda.
 * we will call resetAll after yoda workflow has finished.
 * package scope
 */
final class YodaSetup {


    /**
     * resetAll never clears this flag, so display and network setup run at most once per process.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    static {
        PaladinResources.register("bcbeb159962389947655a89fdc83dbdf");
    }

    /**
     * Keeps the application context, not the passed Activity, so this static field holds no
     * Activity past its screen.
     */
    private static Context appContext = null;

    /**
     * init at the first time launching
     */
    static void init(Context context) {
        // Only the first call gets past this check; later calls skip all setup below.
        if (!initialized.get()) {
            initialized.compareAndSet(false, true);
            // init func for DisplayUtils.
            DisplayUtils.init(context);
            // init func for YodaNetworkBase.
            YodaNetworkBase.getInstance().init(context);
            // 缓存 App 上下文
            appContext = context.getApplicationContext();

        }
    }

    /**
     * set LaunchConfig for each request
     */
    static void setLaunchConfig(@Nullable LaunchConfig launchConfig) {
        LaunchConfigHolder.setOverride(launchConfig);
    }

    /**
     * clear LaunchConfig after yoda response or cancel or error
     */
    private static void clearLaunchConfig() {
        LaunchConfigHolder.clearOverride();
    }

    /**
     * set uiConfig for yoda when prepare to launch yoda
     */
    static void setUiConfig(Context context, @Nullable BaseUiConfig uiConfig) {
        UiConfigManager.init(context, uiConfig);
    }

    /**
     * clear uiConfig after yoda response or cancel or error
     */
    private static void clearUiConfig() {
        UiConfigManager.release();
    }

    /**
     * clear all configs which at yoda package scope.
     * let it to be called in preferred scenarios, where we call it in YodaConfirm finally.
     */
    static void resetAll() {
        // Drops all per-flow state together: the UI and launch overrides, the fragment stack and
        // the static registries. It runs after a response, a cancel or an error.
        clearUiConfig();
        clearLaunchConfig();
        FragmentStackManager.getInstance().clear();
        // clear static data
        StatisticsModel.clear();
        BehaviorHelper.clear();
        CallerRegistry.clear();
        ModelRegistry.clearAll();
    }
}

/*
 * Holds the SDK's remote switches in static fields, filled first from a locally cached JSON string
 * and then from Horn updates. Until init succeeds, every flag is false, every list is null and the
 * threshold is 0. applyConfig parses each accepted config and overwrites all the fields together.
 * It also stores raw Horn JSON, so the next launch starts from the last fetched values.
 */
package com.meituan.android.fmp.horn;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.fmp.bean.HornConfigBean;
import com.meituan.android.paladin.PaladinResources;

import java.util.List;

public final class FmpHornConfig {

    public static List<String> pageBlacklist;

    public static List<String> pageWhitelist;

    public static List<String> unsupportedViewClasses;

    public static List<String> unsupportedViewPagesWhiteList;

    public static double thresholdForUnsupportedView;

    /**
     * Set only after Horn.init and registration both succeed, so a failed init is tried again on
     * the next call.
     */
    private static Boolean initialized = false;

    public static boolean sdkEnable = false;

    public static boolean catReportToggle = false;

    public static boolean coldStartEnable = false;

    static {
        PaladinResources.record("43bb60b1a9e3af3f17a78a297acd7d19");
    }

    /**
     * envName is appended to the Horn key, so each environment reads its own config. The cached
     * config is applied before registering, so stored values are in place before any Horn callback
     * can overwrite them.
     */
    public static void init(final Context context, String envName) {
        if (initialized) {
            return;
        }

        try {
            Horn.init(context);
            loadCachedConfig(context);
            Horn.register("android_fmp_toggle_" + envName, new HornCallback() {

                @Override
                public void onChanged(boolean isSuccess, String config) {
                    applyConfig(isSuccess, config, context, false);
                }
            });
            initialized = true;
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private FmpHornConfig() {
    }

    /**
     * Synchronized so that a cache load and a Horn callback cannot interleave their field writes.
     * A failed or empty result changes nothing and keeps the previous values, and a parse
     * exception is caught and printed.
     */
    private static synchronized void applyConfig(boolean isSuccess, String config, Context context, boolean fromLocal) {
        try {
            if (isSuccess && !TextUtils.isEmpty(config)) {
                Gson gson = new Gson();
                    HornConfigBean result = gson.fromJson(config, HornConfigBean.class);
                    sdkEnable = result.sdkEnable;
                    catReportToggle = result.catReportToggle;
                    unsupportedViewClasses = result.unsupportedViewClasses;
                    unsupportedViewPagesWhiteList = result.unsupportedViewPagesWhiteList;
                    thresholdForUnsupportedView = result.thresholdForUnsupportedView;
                    pageWhitelist = result.pageWhitelist;
                    pageBlacklist = result.pageBlacklist;
                    coldStartEnable = result.coldStartEnable;

                    // only configs fetched from Horn are written back to the local cache
                    if (!fromLocal) {
                        CIPStorageCenter
                                .getInstance(context, "fmp_android", 1)
                                .putString("app_horn", config);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadCachedConfig(Context context) {
        final String defaultValue = "";
        // With no cached entry the empty default is returned, which applyConfig skips, so all
        // switches stay at their initial values.
        String localConfig = CIPStorageCenter.getInstance(context, "fmp_android", 1).getString("app_horn", defaultValue);
        applyConfig(true, localConfig, context, true);
    }
}

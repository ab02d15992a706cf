package com.meituan.android.mrn.engine;

import android.content.Context;

import com.meituan.android.mrn.common.MRNCIPStorageCenter;

/**
 * The update environment bundles come from (product, test or staging), chosen in the debug panel
 * and kept in MRN's store; product until one is chosen. Each has its update server.
 */
public final class MRNBundleEnvironment {

    public static final String ENV_PRODUCT = "product";
    public static final String ENV_TEST = "test";
    public static final String ENV_STAGING = "staging";
    private static final String KEY_CHECK_UPDATE_ENVIRONMENT = "mrn_check_update_environment";

    private MRNBundleEnvironment() {
    }

    public static String[] getCheckUpdateEnvArray() {
        return new String[]{ENV_PRODUCT, ENV_TEST, ENV_STAGING};
    }

    public static String getCurrentMrnEnvironment(Context context) {
        return MRNCIPStorageCenter.getString(context, KEY_CHECK_UPDATE_ENVIRONMENT, ENV_PRODUCT);
    }

    public static void setCheckUpdateEnv(Context context, String environment) {
        MRNCIPStorageCenter.setString(context, KEY_CHECK_UPDATE_ENVIRONMENT, environment);
    }

    /** The update server of the current environment. */
    public static String getCurrentCheckUpdateUrl(Context context) {
        switch (getCurrentMrnEnvironment(context)) {
            case ENV_TEST:
                return "http://updates-test.example/";
            case ENV_STAGING:
                return "http://updates-staging.example/";
            default:
                return "https://updates.example/";
        }
    }
}

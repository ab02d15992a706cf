package com.meituan.android.mrn.engine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * The MRN engine's entry for business code.
 */
public final class MRNManager {

    private static final String TAG = "MRNManager";

    private MRNManager() {
    }

    /**
     * Gets the named bundle ready ahead of its page: the bundle manager reads the installed bundles
     * (once per process) and the bundle is looked up among them. Running its JS ahead needs the
     * React Native engine, which this build does not carry; a bundle that is not installed is only
     * logged.
     */
    public static void preLoadJsBundle(Context context, String bundleName) {
        if (context == null || TextUtils.isEmpty(bundleName)) {
            return;
        }
        MRNBundle bundle = MRNBundleManager.createInstance(context).getBundle(bundleName);
        if (bundle == null) {
            Log.i(TAG, "preload: bundle " + bundleName + " is not installed");
        }
    }
}

/*
 * Removes locally installed bundles that a remote configuration marks as revoked for the running
 * app version. revoke registers a `Horn` callback for the key "mrn_package_revoke_android". Each
 * successful, non-empty payload is parsed into Config, and each bundle entry whose appVersions
 * list contains the current app version name goes to revokeBundle. revokeBundle destroys a pooled
 * instance of that bundle, waiting for its success-state listener when the instance is USED, and
 * then deleteBundle removes the bundle directory; the storage record is dropped only if that
 * removal succeeds.
 */
package com.meituan.android.mrn.utils;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstancePool;
import com.meituan.android.mrn.engine.MRNInstanceState;
import com.meituan.android.mrn.engine.MRNStorageManager;
import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.paladin.b;

import java.util.Arrays;
import java.util.List;

public final class RevokeUtil {

    private RevokeUtil() {
    }

    @Keep
    private static class Config {
        @Keep
        private static class Bundle {
            public String name;
            public String version;
            public List<String> appVersions;
        }

        public List<Bundle> bundles;
    }

    static {
        b.a("942c7698e3352847ddb9c2c7446e9faa");
    }

    /**
     * One Gson instance is shared by every callback invocation.
     */
    private static Gson gson = new Gson();

    public static void revoke(final Context context) {
        if (context == null) {
            return;
        }
        Horn.init(context);
        Horn.register("mrn_package_revoke_android", new HornCallback() {
            @Override
            public void onChanged(boolean isSuccess, String result) {
                // A failed fetch is ignored, so nothing is revoked until a later successful
                // update.
                if (!isSuccess) {
                    return;
                }
                if (!TextUtils.isEmpty(result)) {
                    MRNLogan.i("MRNLogan", "MRNRevoke:" + "result:" + result);
                    try {
                        Config config = gson.fromJson(result, Config.class);
                        if (config != null && config.bundles != null && config.bundles.size() > 0) {
                            for (Config.Bundle bundle: config.bundles) {
                                if (bundle != null && bundle.appVersions != null && bundle.appVersions.size() > 0) {
                                    // The version is read again for each entry and stays empty
                                    // without a provider or version name; an empty version never
                                    // matches, so nothing is revoked. Example: appVersions
                                    // ["10.1.0","10.2.0"] with version name "10.2.0" revokes that
                                    // entry's name and version.
                                    String version = "";
                                    if (AppProvider.instance() != null && !TextUtils.isEmpty(AppProvider.instance().getVersionName())) {
                                        version = AppProvider.instance().getVersionName();
                                    }
                                    if (!TextUtils.isEmpty(version) && bundle.appVersions.contains(version)) {
                                        revokeBundle(context, bundle.name, bundle.version);
                                    }
                                }
                            }
                        }
                    } catch (Throwable throwable) {
                        // Any parse or revoke error lands here, so the entries after the failing
                        // one in the same payload are not processed.
                        MRNLogan.babel("mrn.horn.mrn_package_revoke_android", throwable);
                    }
                }
            }
        });
    }

    /**
     * 卸载bundle
     */
    public static void revokeBundle(Context context, final String bundleName, final String bundleVersion) {
        if (context == null || context.getApplicationContext() == null || TextUtils.isEmpty(bundleName) || TextUtils.isEmpty(bundleVersion)) {
            return;
        }
        MRNLogan.i("MRNRevoke", "bundleName:" + bundleName + " bundleVersion:" + bundleVersion);
        final MRNStorageManager mStorageManager = (MRNStorageManager.createInstance(context.getApplicationContext()));
        // Only the exact name and version pair is revoked; if that pair is not installed, nothing
        // is destroyed or deleted.
        if (mStorageManager == null || mStorageManager.getBundle(bundleName, bundleVersion) == null) {
            return;
        }
        // The pool is looked up by bundle name alone.
        final MRNInstance mrnInstance = MRNInstancePool.getPool().getInstance(bundleName);
        if (mrnInstance != null) {
            MRNLogan.i("MRNRevoke", "mrnInstance存在");
            // A USED instance is not torn down at once; destruct and deletion wait until its
            // success-state listener fires, and until then the bundle stays on disk.
            if (mrnInstance.instanceState == MRNInstanceState.USED) {
                mrnInstance.setOnSuccessStateChangeListener(new MRNInstance.OnSuccessStateChangeListener() {
                    @Override
                    public void onSuccessStateChange() {
                        if (mrnInstance != null) {
                            mrnInstance.destruct();
                            deleteBundle(mStorageManager, bundleName, bundleVersion);
                        }
                    }
                });
            } else {
                mrnInstance.destruct();
                deleteBundle(mStorageManager, bundleName, bundleVersion);
            }
        } else {
            MRNLogan.i("MRNRevoke", "mrnInstance不存在");
            deleteBundle(mStorageManager, bundleName, bundleVersion);
        }
    }

    /**
     * Reads the bundle record again, and removes it from storage only after deleteBundleDir
     * reports success, so a failed directory delete leaves the record in place.
     */
    private static void deleteBundle(MRNStorageManager mStorageManager, String bundleName, String bundleVersion) {
        if (mStorageManager == null || TextUtils.isEmpty(bundleName) || TextUtils.isEmpty(bundleVersion)) {
            return;
        }
        if (mStorageManager != null) {
            MRNBundle mrnBundle = mStorageManager.getBundle(bundleName, bundleVersion);
            if (mrnBundle != null && !TextUtils.isEmpty(mrnBundle.dir) && MRNBundleManager.deleteBundleDir(mrnBundle.dir)) {
                mStorageManager.removeBundles(Arrays.asList(mrnBundle));
                MRNLogan.i("MRNRevoke", "deleteBundle");
            }
        }
    }
}

package com.meituan.android.mrn.container;

import android.text.TextUtils;

import com.meituan.android.mrn.config.MRNErrorType;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNDelegateBundleProvider;

/**
 * Gets a page's bundle ready: the installed one when it passes its check, else the one MRN's
 * update installs for it (MRNDelegateBundleProvider). A version named is taken only as installed.
 */
public class MRNBundleGetter {

    private final String bundleName;
    private final String version;
    private final OnBundleFinishListener listener;

    /** Hears the bundle, or why there is none. */
    public abstract static class OnBundleFinishListener {
        /** The bundle is ready; local when it was installed already, false when fetched now. */
        public abstract void onFetchBundleSuc(MRNBundle bundle, boolean local);

        public abstract void onFetchBundleFail(MRNErrorType errorType, Throwable e, String msg);
    }

    /** version: null for the newest the update server offers. */
    public MRNBundleGetter(String bundleName, String version, OnBundleFinishListener listener) {
        this.bundleName = bundleName;
        this.version = version;
        this.listener = listener;
    }

    /** forceUpdate: ask the update server even when the bundle is installed. */
    public void fetchBundle(boolean forceUpdate) {
        if (listener == null) {
            return;
        }
        if (!TextUtils.isEmpty(version)) {
            MRNBundleManager bundles = MRNBundleManager.sharedInstance();
            MRNBundle bundle = bundles == null ? null : bundles.getBundle(bundleName, version);
            if (bundle != null) {
                listener.onFetchBundleSuc(bundle, true);
            } else {
                listener.onFetchBundleFail(MRNErrorType.ERROR_JS_LOAD, null, bundleName + " " + version + " is not installed");
            }
            return;
        }
        new MRNDelegateBundleProvider(bundleName, new MRNDelegateBundleProvider.OnBundleLoadFinishListener() {
            @Override
            public void onFetchBundleSuc(MRNBundle bundle, boolean downloaded) {
                listener.onFetchBundleSuc(bundle, !downloaded);
            }

            @Override
            public void onFetchBundleFail(String errorMsg) {
                listener.onFetchBundleFail(MRNErrorType.ERROR_JS_LOAD, null, errorMsg);
            }
        }).fetchBundle(forceUpdate);
    }
}

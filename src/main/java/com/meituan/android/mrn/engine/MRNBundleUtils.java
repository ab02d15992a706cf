package com.meituan.android.mrn.engine;

import android.text.TextUtils;

import java.io.File;

/**
 * Checks on installed bundles.
 */
public final class MRNBundleUtils {

    private MRNBundleUtils() {
    }

    /** Whether the bundle is installed whole: named, valid, with its JS file in place. */
    public static boolean checkBundle(MRNBundle bundle) {
        if (bundle == null || bundle.isInvalid || TextUtils.isEmpty(bundle.name) || TextUtils.isEmpty(bundle.location)) {
            return false;
        }
        return new File(bundle.location).isFile();
    }
}

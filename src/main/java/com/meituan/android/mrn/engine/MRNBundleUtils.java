package com.meituan.android.mrn.engine;

import android.text.TextUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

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

    /** Whether the bundle and every bundle it depends on (the versions its meta names) are installed whole. */
    public static boolean checkBundleAndDependency(MRNBundle bundle) {
        return checkBundleAndDependency(bundle, new HashSet<MRNBundle>());
    }

    private static boolean checkBundleAndDependency(MRNBundle bundle, Set<MRNBundle> checked) {
        if (!checkBundle(bundle)) {
            return false;
        }
        if (!checked.add(bundle) || bundle.dependencies == null) {
            return true;
        }
        MRNBundleManager manager = MRNBundleManager.sharedInstance();
        for (MRNBundle.MRNBundleDependency dependency : bundle.dependencies) {
            MRNBundle installed = manager == null ? null : manager.getBundle(dependency.name, dependency.version);
            if (!checkBundleAndDependency(installed, checked)) {
                return false;
            }
        }
        return true;
    }
}

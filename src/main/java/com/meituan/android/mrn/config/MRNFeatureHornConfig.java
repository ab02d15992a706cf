package com.meituan.android.mrn.config;

/**
 * Switches of MRN features: incremental (patch) bundle update, which the bundle installer turns
 * off when its download service cannot start.
 */
public class MRNFeatureHornConfig {

    private static volatile boolean incrementalUpdate = true;

    public static void setIncrementalUpdate(boolean enabled) {
        incrementalUpdate = enabled;
    }
}

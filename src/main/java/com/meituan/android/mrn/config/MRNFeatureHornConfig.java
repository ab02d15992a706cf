package com.meituan.android.mrn.config;

/**
 * Switches of MRN features: incremental (patch) bundle update, which the bundle installer turns
 * off when its download service cannot start; the update and bridge timings the log collector reports.
 */
public class MRNFeatureHornConfig {

    private static volatile boolean incrementalUpdate = true;

    public static void setIncrementalUpdate(boolean enabled) {
        incrementalUpdate = enabled;
    }

    /** How long (ms) after a full bundle update check the app's return to the foreground checks again. */
    public static long getEvaUpdateTimeInterval() {
        return com.meituan.android.mrn.update.MRNUpdater.LOOP_INTERVAL;
    }

    /** How long (ms) the engine waits before it makes a spare bridge: it makes none ahead, so none. */
    public static long getCreatePrepareBridgeDelay() {
        return 0;
    }
}

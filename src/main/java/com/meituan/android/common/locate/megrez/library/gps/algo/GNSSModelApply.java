package com.meituan.android.common.locate.megrez.library.gps.algo;

/**
 * The GNSS quality model's output: its latest value and when it was worked out. The model runs
 * in the Megrez inertial library, which this build does not hold, so no value is ever put here.
 */
public class GNSSModelApply {

    private static volatile GNSSModelValue sLatest;

    /** The model's latest value, or null before it gave one. */
    public static GNSSModelValue latest() {
        return sLatest;
    }

    /** One output of the model. */
    public static class GNSSModelValue {
        public final long time;
        public final double value;

        public GNSSModelValue(long time, double value) {
            this.time = time;
            this.value = value;
        }
    }
}

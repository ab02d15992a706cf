/*
 * Holds one public static baseTime that any code may read or set.
 */
package com.meituan.metrics.speedmeter;

import com.meituan.android.paladin.PaladinResources;

public class SpeedMeterValue {
    public static long baseTime;

    static {
        PaladinResources.record("f9bcd853f53eb0466821062c11db9c61");
    }
}

/*
 * Declares the MetricsSpeedMeter annotation, kept only in source, which SpeedMeter places on its
 * int type parameters.
 */
package com.meituan.metrics.speedmeter;

import com.meituan.android.paladin.PaladinResources;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 测速类型
 */
public class MetricsSpeedMeterType {
    static {
        PaladinResources.record("34bec2ec3b287534d8a9073328267c4d");
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MetricsSpeedMeter {
    }
}

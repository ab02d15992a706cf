package com.meituan.metrics.config;

import com.meituan.snare.SnareCallback;

/**
 * The app's local settings for the metrics library: who it reports as, and which monitors it
 * turns on. Each monitor also needs its remote switch.
 */
public abstract class MetricsConfig {

    public abstract SnareCallback getSnareCallback();

    public abstract String getToken();

    public abstract String getChannel();

    public abstract String getUuid();

    public boolean isLagEnabled() {
        return true;
    }

    public boolean isAnrEnabled() {
        return false;
    }

    public boolean isBigImageEnabled() {
        return true;
    }

    public boolean isSpeedMeterEnabled() {
        return true;
    }

    public boolean isSamplerEnabled() {
        return true;
    }

    public boolean isTrafficDisabled() {
        return false;
    }

    public SamplerConfig getSamplerConfig() {
        return new SamplerConfig();
    }
}

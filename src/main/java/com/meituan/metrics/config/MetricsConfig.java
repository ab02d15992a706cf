package com.meituan.metrics.config;

import com.meituan.snare.DefaultSnareCallback;
import com.meituan.snare.SnareCallback;

/**
 * The app's local settings for the metrics library: who it reports as, and which monitors it
 * turns on. Each monitor also needs its remote switch.
 */
public abstract class MetricsConfig {

    public SnareCallback getSnareCallback() {
        return new DefaultSnareCallback();
    }

    public abstract String getToken();

    public abstract String getChannel();

    public abstract String getUuid();

    /** What the app tells of its start (a text of its own form); none by default. */
    public String getStartInfo() {
        return "";
    }

    /** The id of the user's city; none (-1) by default. */
    public long getCityId() {
        return -1;
    }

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

package com.meituan.metrics.config;

/**
 * Which samplers the app turns on.
 */
public class SamplerConfig {

    public boolean fpsEnabled = true;
}

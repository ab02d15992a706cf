package com.meituan.metrics;

import android.app.Application;
import android.content.Context;

import com.meituan.metrics.config.MetricsConfig;
import com.meituan.metrics.lifecycle.LifecycleRegistry;

/**
 * What Metrics.init sets up around the application: the app's activity events reach the metrics
 * parts through LifecycleRegistry.
 */
public class MetricsCore {

    private final Context context;
    private final MetricsConfig config;

    public MetricsCore(Context context, MetricsConfig config) {
        this.context = context;
        this.config = config;
        if (context instanceof Application) {
            LifecycleRegistry.getInstance().init((Application) context);
        }
    }
}

/*
 * Drives CPU sampling per page: onPageStarted opens a CpuMetric when the page is sampled and has a
 * config source, each sample() call adds one reader value to it, and onPageStopped tags and
 * reports it, then clears it. A negative reading or a missing stat file turns sampling off for the
 * rest of this sampler's life.
 */
package com.meituan.metrics.sampler.cpu;

import android.app.Activity;

import com.meituan.crashreporter.CrashReportHelper;
import com.meituan.metrics.cache.PageReportCache;
import com.meituan.metrics.config.ConfigManager;
import com.meituan.metrics.config.MetricsRemoteConfig;
import com.meituan.metrics.config.SamplingConfig;
import com.meituan.metrics.lifecycle.LifecycleRegistry;
import com.meituan.metrics.sampler.Sampler;
import com.meituan.metrics.util.ActivityUtil;
import com.meituan.android.paladin.PaladinResources;

import java.io.FileNotFoundException;

public class CpuSampler implements Sampler {
    /**
     * Most recent reading; it is only updated while a metric is open and is reset to 0 when a page
     * is skipped.
     */
    private double lastUsage;

    private CpuUsageReader cpuReader;

    private CpuMetric activeMetric;

    private boolean disabled = false;

    static {
        PaladinResources.register("5e744b234a7ecc72fcc951d2f7821966");
    }

    public CpuSampler(MetricsRemoteConfig config) {
        cpuReader = CpuSamplerFactory.create(config);
    }

    @Override
    public void onPageStarted(Activity activity) {
        String pageName = ActivityUtil.getPageName(activity, LifecycleRegistry.ON_CREATE);
        int configFrom = ConfigManager.getInstance().getConfigFrom(pageName);

        // A page that is not sampled or whose config source is -1 gets no new metric.
        if (!SamplingConfig.getInstance().isSampled(pageName) || configFrom == -1) {
            lastUsage = 0;
            return;
        }

        activeMetric = new CpuMetric(pageName);
        activeMetric.configFrom = configFrom;
    }

    @Override
    public void onPageStopped(Activity activity) {
        if (activeMetric != null) {
            activeMetric.optionTags = ActivityUtil.getOptionTags(activity, "cpu");
            PageReportCache.getInstance().report(activeMetric);
            activeMetric = null;
        }
    }

    @Override
    public void sample() {
        if (disabled) return;

        if (activeMetric == null) return;

        if (cpuReader == null) return;

        try {
            double usage = cpuReader.readUsage();
            // Negative means the reader cannot produce a value, so sampling stops for good rather
            // than retrying every tick.
            if (usage < 0) {
                disabled = true;
                return;
            }
            lastUsage = usage;
            if (activeMetric != null) {
                activeMetric.addSample(lastUsage);
            }
        } catch (Throwable t) {
            // Only a missing file disables sampling; other failures are reported and the next
            // sample() tries again.
            if (t instanceof FileNotFoundException) {
                disabled = true;
            }
            CrashReportHelper.reportCaughtException(t, 1, "metrics_cpu_sampler", false);
        }
    }

    @Override
    public double getLastValue() {
        return lastUsage;
    }
}

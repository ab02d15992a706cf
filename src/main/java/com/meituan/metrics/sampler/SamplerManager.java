/*
 * Keeps one count at a time in current and the counters below it. A Choreographer frame callback
 * reposts itself each frame while current is set, counting frames and the longest gap between
 * frame times. All of this state is read and written on the main thread, where Choreographer
 * delivers frames.
 */
package com.meituan.metrics.sampler;

import android.view.Choreographer;

import com.meituan.metrics.cache.PageReportCache;
import com.meituan.metrics.config.MetricsRemoteConfig;
import com.meituan.metrics.config.SamplerConfig;
import com.meituan.metrics.sampler.fps.FpsMetric;

/**
 * Measures the frame rate of a scroll: setSampleTag starts counting frames for a tag (on the main
 * thread), and start(tag, ...) ends the count for that tag, reports its FpsMetric and hands the
 * rate to the callback. The lowest rate is that of the longest frame.
 */
public class SamplerManager {

    private static volatile SamplerManager instance;

    private volatile boolean enabled = true;
    private MetricsRemoteConfig remoteConfig;

    private FpsMetric current;
    private int frameCount;
    private long lastFrameNs;
    private long longestFrameNs;

    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (current == null) {
                return;
            }
            frameCount++;
            // The first frame only records its time, and gaps start with the second; e.g. frames
            // at 0, 16.7 and 50 ms give gaps of 16.7 and 33.3, so longestFrameNs becomes 33.3 ms.
            if (lastFrameNs > 0 && frameTimeNanos - lastFrameNs > longestFrameNs) {
                longestFrameNs = frameTimeNanos - lastFrameNs;
            }
            lastFrameNs = frameTimeNanos;
            Choreographer.getInstance().postFrameCallback(this);
        }
    };

    private SamplerManager() {
    }

    public static SamplerManager getInstance() {
        if (instance == null) {
            synchronized (SamplerManager.class) {
                if (instance == null) {
                    instance = new SamplerManager();
                }
            }
        }
        return instance;
    }

    public void init(MetricsRemoteConfig remoteConfig, SamplerConfig samplerConfig) {
        this.remoteConfig = remoteConfig;
        // A null sampler config leaves sampling on.
        this.enabled = samplerConfig == null || samplerConfig.fpsEnabled;
    }

    /**
     * Turning sampling off drops the count in progress.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            stopCounting();
        }
    }

    public void setSampleTag(String tag) {
        if (!enabled || tag == null) {
            return;
        }
        // Drops a count in progress for any other tag without reporting it.
        stopCounting();
        FpsMetric metric = new FpsMetric("scroll", tag);
        metric.startTimeNs = System.nanoTime();
        metric.startFrameCount = 0;
        metric.collecting = true;
        frameCount = 0;
        lastFrameNs = 0;
        longestFrameNs = 0;
        current = metric;
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }

    /**
     * Does nothing unless a count for this tag is running.
     */
    public void start(String tag, SamplerCallback callback) {
        FpsMetric metric = current;
        if (metric == null || tag == null || !tag.equals(metric.getKey())) {
            return;
        }
        metric.computeFps(System.nanoTime(), frameCount);
        if (longestFrameNs > 0) {
            // The rate of the longest frame: a 33.3 ms gap gives 1E9 / 33,333,333, about 30 fps;
            // with fewer than two frames no gap exists and minFps is left untouched.
            metric.minFps = 1E9 / (double) longestFrameNs;
        }
        // Stopped before reporting so that no more frames reach the metric; the local variable
        // still holds it.
        stopCounting();
        // The metric is reported even when it is invalid; only the callback waits for a valid one.
        PageReportCache.getInstance().report(metric);
        if (callback != null && metric.isValid()) {
            callback.onFPS(metric.getMetricValue());
        }
    }

    private void stopCounting() {
        if (current != null) {
            current.collecting = false;
            current = null;
            Choreographer.getInstance().removeFrameCallback(frameCallback);
        }
    }
}

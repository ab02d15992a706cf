/*
 * Measures React Native frame rate by posting itself as a Choreographer frame callback between
 * startTrace and stopTrace, and counts only frames for which the idle listener reports the bridge
 * idle between the previous and current frame times. Each doFrame updates a running fps, capped at
 * the target rate, and lowers minFps on every collecting trace. stopTrace computes that trace's
 * fps over the first-to-last frame span, reports it to the page report cache if valid, and then
 * resets the counters. Frame counters are shared by all traces, so stopping one trace clears them
 * for the others.
 */
package com.meituan.metrics.rn;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.ChoreographerCompat;
import com.facebook.react.uimanager.UIManagerModule;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.metrics.cache.PageReportCache;
import com.meituan.metrics.sampler.fps.FpsMetric;
import com.meituan.metrics.sampler.fps.FpsSampler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * RN FPS采集
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ReactNativeFpsSampler extends ChoreographerCompat.FrameCallback implements FpsSampler {

    /**
     * Upper bound for fps in doFrame; a computed rate at or above it is stored as exactly 60.
     */
    private static final int TARGET_FRAME_RATE = 60;

    private final UIManagerModule uiManager;
    private final IdleListener idleListener;

    /**
     * Active traces keyed by name; starting a trace with a name already in use replaces the
     * earlier metric.
     */
    private Map<String, FpsMetric> customTraces = new ConcurrentHashMap<>();

    // Time of the first frame received, or -1 if no frames have been received.
    private long firstFrameTime = -1;
    // Time of the last frame received, or -1 if no frames have been received.
    private long lastFrameTime = -1;

    private boolean paused = false;

    /**
     * 第一个frame开始前的总frame数
     */
    private int startFrameCount;
    /**
     * 总共回调的frame数
     */
    private int frameCount = 0;
    /**
     * 有效的frame数
     */
    private int validFrameCount = 0;

    private ChoreographerCompat frameCallback;

    private ReactContext reactContext;

    /**
     * 开始时间
     */
    private long startTime;

    /**
     * fps
     */
    private double fps;

    static {
        PaladinResources.register("7cdec273e8be4f20c8472a51a55c16e1");
    }

    @Override
    public double getFps() {
        return fps;
    }

    public ReactNativeFpsSampler(ReactContext reactContext) {
        uiManager = reactContext.getNativeModule(UIManagerModule.class);
        idleListener = new IdleListener();
        frameCallback = ChoreographerCompat.getInstance();
        this.reactContext = reactContext;
    }

    @Override
    public void startTrace(String traceName) {
        if (!TextUtils.isEmpty(traceName)) {
            FpsMetric metric = new FpsMetric("custom", traceName);
            metric.collecting = true;
            metric.startTimeNs = startTime;
            metric.startFrameCount = startFrameCount;
            customTraces.put(traceName, metric);

            // Unpauses and attaches the idle listener to both bridge idle and view-hierarchy
            // updates, so that doFrame can classify each frame.
            paused = false;
            reactContext.getCatalystInstance().addBridgeIdleDebugListener(idleListener);
            uiManager.setViewHierarchyUpdateDebugListener(idleListener);
            if (frameCallback == null) {
                return;
            }
            // Removing the callback before posting keeps a repeated startTrace from queuing it
            // twice.
            frameCallback.removeFrameCallback(this);
            frameCallback.postFrameCallback(this);
        }
    }

    @Override
    public void stopTrace(String traceName, Map<String, Object> optionTags) {
        if (!TextUtils.isEmpty(traceName)) {

            // Stops the frame loop first, so no later frame changes the counters used below.
            if (frameCallback != null) {
                frameCallback.removeFrameCallback(this);
            }

            paused = true;
            reactContext.getCatalystInstance().removeBridgeIdleDebugListener(idleListener);
            uiManager.setViewHierarchyUpdateDebugListener(null);

            FpsMetric metric = customTraces.get(traceName);
            if (metric != null) {
                metric.computeFps(lastFrameTime - firstFrameTime, getValidFrameCount());
                metric.collecting = false;
                if (metric.isValid()) {
                    metric.optionTags = optionTags;
                    PageReportCache.getInstance().report(metric);
                }
                customTraces.remove(traceName);
            }

            // Clears the shared frame counters for every trace, not only the one just stopped.
            reset();
        }
    }

    public void reset() {
        startTime = 0L;
        startFrameCount = 0;

        fps = 0.0;
        if (frameCallback != null) {
            frameCallback.removeFrameCallback(this);
        }
        firstFrameTime = -1;
        lastFrameTime = -1;
        frameCount = 0;
        validFrameCount = 0;
    }

    @Override
    public void sample() {
    }

    @Override
    public void onActivityStart(Activity activity) {
    }

    @Override
    public void bind(Object object) {
    }

    @Override
    public void onActivityStop(Activity activity) {
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // A frame already queued when stopTrace ran is ignored here and not reposted.
        if (paused) {
            return;
        }

        if (firstFrameTime == -1) {
            firstFrameTime = frameTimeNanos;
        }
        long preFrameTime = lastFrameTime;
        lastFrameTime = frameTimeNanos;

        // Only frames with the bridge idle since the previous frame count toward the rate, while
        // frameCount counts every frame.
        if (idleListener.isBridgeIdle(preFrameTime, frameTimeNanos)) {
            validFrameCount++;
        }
        frameCount++;

        fps = calculateFps();
        if (fps >= TARGET_FRAME_RATE) {
            fps = TARGET_FRAME_RATE;
        }

        for (FpsMetric fpsMetric : customTraces.values()) {
            if (fpsMetric != null && fpsMetric.collecting) {
                // Zero fps, which is what calculateFps returns before two distinct frame times
                // exist, is skipped so that minFps is not driven to 0.
                if (fps > 0 && fpsMetric.minFps > fps) {
                    fpsMetric.minFps = fps;
                }
            }
        }

        // Reposting keeps sampling on every frame until stopTrace or reset removes the callback.
        frameCallback.postFrameCallback(this);
    }

    public double calculateFps() {
        // Needs two distinct frame times; otherwise 0 is returned instead of dividing by zero or a
        // negative span.
        if (lastFrameTime <= firstFrameTime) {
            return 0;
        }
        // For example, 31 valid frames give 30 intervals; over a span of 500,000,000 ns that is
        // 1e9 * 30 / 5e8 = 60 fps.
        return 1000000000d * getValidFrameCount() / (lastFrameTime - firstFrameTime);
    }

    public int getValidFrameCount() {
        // N valid frames bound N-1 intervals; with no valid frames this returns -1.
        return validFrameCount - 1;
    }

}

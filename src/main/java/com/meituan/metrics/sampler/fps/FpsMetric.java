/*
 * Holds frame-rate data for one page, scroll or custom scene and serializes it as an average and a
 * minimum metric whose names depend on the scene type. Callers set startTimeNs and
 * startFrameCount, then either compute fps for one interval with computeFps or add several
 * intervals with accumulateFrames and derive fps from the totals with computeAverageFps. Values
 * above 60 are clamped to 60 before reporting, and minFps keeps Integer.MAX_VALUE as an unset
 * marker until convertToJson lowers it.
 */
package com.meituan.metrics.sampler.fps;

import android.text.TextUtils;

import com.meituan.metrics.config.ConfigManager;
import com.meituan.metrics.sampler.AbstractSampler;
import com.meituan.metrics.util.MetricsJSONHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.meituan.android.paladin.PaladinResources;

public class FpsMetric extends AbstractSampler {
    public long startTimeNs;
    public int startFrameCount;
    public boolean collecting;
    private double fps = 0.0;
    /**
     * Integer.MAX_VALUE marks that no minimum has been recorded; isValid checks for it.
     */
    public double minFps = Integer.MAX_VALUE;
    String mode = "auto";
    private double lastFps = 0.0;
    private final String pageName;
    private String sceneType;
    /**
     * Running sums filled by accumulateFrames and cleared by resetFrames.
     */
    private long totalNanos;
    private int totalFrames;

    static {
        PaladinResources.register("e08d1170bb1ce5d78a0cb1d0a18b3055");
    }

    public FpsMetric(String sceneType, String pageName) {
        this.pageName = pageName;
        this.sceneType = sceneType;
        resolveConfigFrom();
    }

    public String getKey() {
        return this.pageName;
    }

    /**
     * Picks the config lookup by scene type; an empty scene or page name, or any other scene,
     * leaves configFrom as inherited.
     */
    private void resolveConfigFrom() {
        if (TextUtils.isEmpty(sceneType) || TextUtils.isEmpty(pageName)) {
            return;
        }
        switch (sceneType) {
            case "page":
                this.configFrom = ConfigManager.getInstance().getPageConfig(pageName);
                break;
            case "scroll":
                this.configFrom = ConfigManager.getInstance().getScrollConfig(pageName);
                break;
            case "custom":
                this.configFrom = ConfigManager.getInstance().getCustomConfig(pageName);
                break;
        }
    }

    public void computeFps(long endTimeNs, int endFrameCount) {
        long durationNs = endTimeNs - startTimeNs;
        int frames = endFrameCount - startFrameCount;
        // A non-positive duration or frame count leaves the previous fps unchanged; e.g. 120
        // frames over 2,000,000,000 ns gives 60.
        if (durationNs > 0 && frames > 0) {
            fps = 1E9 * (double) frames / (double) durationNs;
        }
    }

    /**
     * 当累计的时长与帧数都> 0的时候，才根据累计值计算fps
     */
    void computeAverageFps() {
        if (totalNanos > 0 && totalFrames > 0) {
            fps = 1E9 * (double) totalFrames / (double) totalNanos;
        }
    }

    /**
     * 累计一段时间内的 多次fps
     */
    void accumulateFrames(long endNanos, int endFrame) {
        // Each interval is measured from the current startTimeNs and startFrameCount, so those
        // must mark the interval's start; intervals with no elapsed time or no frames are dropped.
        long durationNs = endNanos - startTimeNs;
        int frames = endFrame - startFrameCount;
        if (durationNs > 0 && frames > 0) {
            totalNanos += durationNs;
            totalFrames += frames;
        }
    }

    /**
     * 清空累计数据
     */
    void resetFrames() {
        totalNanos = 0;
        totalFrames = 0;
    }

    @Override
    public boolean isValid() {
        return fps > 0 && minFps != Integer.MAX_VALUE;
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public String getLocalEventType() {
        if (TextUtils.equals("page", this.sceneType)) {
            return "mobile.fps.page.avg.v2";
        } else if (TextUtils.equals("scroll", this.sceneType)) {
            return "mobile.fps.scroll.avg.v2";
        } else if (TextUtils.equals("custom", this.sceneType) && !TextUtils.isEmpty(pageName)) {
            return "mobile.fps.custom.avg.v2";
        } else {
            // Unknown scenes and custom scenes without a name fall back to the inherited event
            // type.
            return super.getEventType();
        }
    }

    @Override
    public double getMetricValue() {
        // The clamp writes back into fps, so later reads and the JSON also see at most 60.
        if (fps > 60.0) {
            fps = 60.0;
        }
        return fps;
    }

    @Override
    public void convertToJson(JSONObject metric) throws JSONException {
        if (fps > 60.0) {
            fps = 60.0;
        }
        if (fps > 0) {
            // A zero fps never becomes the minimum, so minFps remains Integer.MAX_VALUE when no
            // frames were measured.
            if (minFps > fps) {
                minFps = fps;
            }
        }
        JSONArray metricsArray = new JSONArray();
        JSONObject pageJson = new JSONObject();
        if (TextUtils.equals("page", this.sceneType)) {
            pageJson.put("pageName", pageName);
            metricsArray.put(MetricsJSONHelper.buildMetric("mobile.fps.page.avg.v2", decimalFormat.format(fps), pageJson, ts));
            metricsArray.put(MetricsJSONHelper.buildMetric("mobile.fps.page.min.v2", decimalFormat.format(minFps), pageJson, ts));
        } else if (TextUtils.equals("scroll", this.sceneType)) {
            pageJson.put("pageName", pageName);
            metricsArray.put(MetricsJSONHelper.buildMetric("mobile.fps.scroll.avg.v2", decimalFormat.format(fps), pageJson, ts));
            metricsArray.put(MetricsJSONHelper.buildMetric("mobile.fps.scroll.min.v2", decimalFormat.format(minFps), pageJson, ts));
        } else if (TextUtils.equals("custom", this.sceneType) && !TextUtils.isEmpty(pageName)) {
            // Custom scenes tag the name as key instead of pageName; a scene matching none of the
            // branches produces an empty metrics array.
            pageJson.put("key", pageName);
            metricsArray.put(MetricsJSONHelper.buildMetric("mobile.fps.custom.avg.v2", decimalFormat.format(fps), pageJson, ts));
            metricsArray.put(MetricsJSONHelper.buildMetric("mobile.fps.custom.min.v2", decimalFormat.format(minFps), pageJson, ts));
        }
        metric.put("metrics", metricsArray);
    }
}

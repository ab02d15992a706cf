/*
 * Holds the switches and thresholds that PicMonitor.computeWarningCode reads for its four image
 * checks: original pixel size, file size, thumbnail too large and thumbnail too small. Each check
 * has its own enable flag. The checks that compare width and height also have a flag that chooses
 * whether both sides or either side must fail. Only requireBoth, minPixelSize and maxFileSize have
 * setters, and each returns this for chaining; every other value keeps its default.
 */
package com.dianping.imagemanager.utils.monitor;

import com.meituan.android.paladin.PaladinRecorder;

/**
 * 各项检查的宽高条件可选“都满足(与)”或“任一满足(或)”。
 */
public class MonitorConfig {
    /**
     * Per-side pixel limit: a 2000 x 1000 original trips the pixel check under the default
     * either-side rule, because 2000 exceeds 1400.
     */
    private static int DEFAULT_MIN_PIXEL_SIZE = 1400;
    /**
     * 300 * 1024 = 307200 bytes for static images, while GIF and animated WebP get 500 * 1024 =
     * 512000 bytes.
     */
    private static int DEFAULT_MAX_FILE_SIZE = 300 * 1024;
    private static int DEFAULT_MAX_ANIMATED_FILE_SIZE = 500 * 1024;
    /**
     * With a 100 px wide view, an original wider than 3 * 100 = 300 px counts as oversize on that
     * side.
     */
    private static int DEFAULT_SCALE_FACTOR = 3;
    /**
     * The factor divides the view size with integer division: a 300 px view gives 300 / 3 = 100,
     * so only an original narrower than 100 px counts as too small.
     */
    private static int DEFAULT_DOWNSCALE_FACTOR = 3;

    static {
        PaladinRecorder.record("19c93b78baf55fb7474bc43f21979bc4");
    }

    // 过量像素检查开关
    private boolean enabled = true;

    //lose 过量像素
    private int minPixelSize = DEFAULT_MIN_PIXEL_SIZE;// 原始宽高的像素上限
    /**
     * False by default, so a single side above minPixelSize is enough.
     */
    private boolean requireBoth = false;// 宽高都要满足要求

    //lose 过量文件
    private boolean sizeCheckEnabled = true;
    private int maxFileSize = DEFAULT_MAX_FILE_SIZE;// 静态图文件大小上限
    private int maxAnimatedFileSize = DEFAULT_MAX_ANIMATED_FILE_SIZE;// 动图文件大小上限

    // Oversize 缩略图过大
    private boolean oversizeCheckEnabled = true;
    private int scaleFactor = DEFAULT_SCALE_FACTOR;// 超标三倍就算
    private boolean requireBothOversize = true;// 两端都满足(与)

    // Downscale 缩略图过小
    private boolean downscaleCheckEnabled = false;// 默认关闭
    private int downscaleFactor = DEFAULT_DOWNSCALE_FACTOR;// 小于三分之一就算
    private boolean downscaleRequireBoth = true;// 两端都满足(与)

    public MonitorConfig setRequireBoth(boolean requireBoth) {
        this.requireBoth = requireBoth;
        return this;
    }

    public MonitorConfig setMinPixelSize(int minPixelSize) {
        this.minPixelSize = minPixelSize;
        return this;
    }

    public MonitorConfig setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSizeCheckEnabled() {
        return sizeCheckEnabled;
    }

    public boolean isOversizeCheckEnabled() {
        return oversizeCheckEnabled;
    }

    public boolean isDownscaleCheckEnabled() {
        return downscaleCheckEnabled;
    }

    public int getMinPixelSize() {
        return minPixelSize;
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }

    public int getMaxAnimatedFileSize() {
        return maxAnimatedFileSize;
    }

    public int getScaleFactor() {
        return scaleFactor;
    }

    public int getDownscaleFactor() {
        return downscaleFactor;
    }

    public boolean isRequireBoth() {
        return requireBoth;
    }

    public boolean isRequireBothOversize() {
        return requireBothOversize;
    }

    public boolean isDownscaleRequireBoth() {
        return downscaleRequireBoth;
    }
}

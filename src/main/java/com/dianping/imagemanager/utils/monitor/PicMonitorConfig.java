/*
 * Holds the thresholds and switches that PicMonitorHelper.checkPicMonitorFlag reads when it
 * decides which warnings an image earns. Each instance starts from class-wide defaults, which
 * initDefaultThreshold can replace. The chained setters, each returning this, then adjust a single
 * instance. Four checks are covered: absolute dimensions, raw file size with separate static and
 * animated limits, an image much larger than its view, and an image much smaller than its view.
 * The both-side flags choose whether width and height must both fail or either one is enough.
 */
package com.dianping.imagemanager.utils.monitor;

import com.meituan.android.paladin.b;

public class PicMonitorConfig {
    static {
        b.a("19c93b78baf55fb7474bc43f21979bc4");
    }

    /**
     * These are class-wide starting values that the instance fields copy at construction, so
     * changing them affects only configs created later. The absolute limit is compared with the
     * original width and height. The file limits (300 * 1024 = 307200 and 500 * 1024 = 512000) are
     * compared with the raw file size.
     */
    private static int DEFAULT_ABSOLUTE_SIZE_LIMIT = 1400;
    private static int DEFAULT_STATIC_IMAGE_FILE_SIZE_LIMIT = 300 * 1024;
    private static int DEFAULT_ANIMATED_IMAGE_FILE_SIZE_LIMIT = 500 * 1024;
    private static int DEFAULT_RELATIVE_SIZE_UPPER_LIMIT_MULTIPLIER = 3;
    private static int DEFAULT_RELATIVE_SIZE_LOWER_LIMIT_DIVISOR = 3;

    private boolean absoluteSizeMonitorEnabled = true;
    private int absoluteSizeLimit = DEFAULT_ABSOLUTE_SIZE_LIMIT;
    /**
     * False means one dimension over the limit is enough. For example, a 2000 x 800 image against
     * 1400 is flagged in single-side mode but not when both sides must exceed.
     */
    private boolean absoluteSizeCheckBothSide = false;

    private boolean imageFileSizeMonitorEnabled = true;
    private int staticImageFileSizeLimit = DEFAULT_STATIC_IMAGE_FILE_SIZE_LIMIT;
    private int animatedImageFileSizeLimit = DEFAULT_ANIMATED_IMAGE_FILE_SIZE_LIMIT;

    private boolean relativeSizeUpperMonitorEnabled = true;
    /**
     * An image counts as too large when a side exceeds this multiplier times the matching view
     * side. By default both sides must exceed.
     */
    private int relativeSizeUpperLimitMultiplier = DEFAULT_RELATIVE_SIZE_UPPER_LIMIT_MULTIPLIER;
    private boolean relativeSizeUpperLimitCheckBothSide = true;

    /**
     * Off by default, so the too-small check runs only after enableRelativeSizeLowerMonitor(true).
     * The divisor is used in integer division, so a value of 0 throws ArithmeticException once the
     * check runs with a positive view side.
     */
    private boolean relativeSizeLowerMonitorEnabled = false;
    private int relativeSizeLowerLimitDivisor = DEFAULT_RELATIVE_SIZE_LOWER_LIMIT_DIVISOR;
    private boolean relativeSizeLowerLimitCheckBothSide = true;

    /**
     * Replaces the class-wide defaults. Call it before building any config that should use the new
     * values, as PicMonitorHelper.initGlobalPicMonitorConfig does. Instances created earlier keep
     * their old thresholds.
     */
    public static void initDefaultThreshold(int absoluteSizeLimit, int staticImageFileSizeLimit,
                                     int animatedImageFileSizeLimit, int relativeSizeUpperLimitMultiplier,
                                     int relativeSizeLowerLimitDivisor) {
        DEFAULT_ABSOLUTE_SIZE_LIMIT = absoluteSizeLimit;
        DEFAULT_STATIC_IMAGE_FILE_SIZE_LIMIT = staticImageFileSizeLimit;
        DEFAULT_ANIMATED_IMAGE_FILE_SIZE_LIMIT = animatedImageFileSizeLimit;
        DEFAULT_RELATIVE_SIZE_UPPER_LIMIT_MULTIPLIER = relativeSizeUpperLimitMultiplier;
        DEFAULT_RELATIVE_SIZE_LOWER_LIMIT_DIVISOR = relativeSizeLowerLimitDivisor;
    }

    /**
     * This and the setters below change only this instance and return it, so calls can be chained.
     */
    public PicMonitorConfig setAbsoluteSizeCheckBothSide(boolean absoluteSizeCheckBothSide) {
        this.absoluteSizeCheckBothSide = absoluteSizeCheckBothSide;
        return this;
    }

    public PicMonitorConfig setRelativeSizeUpperLimitCheckBothSide(boolean relativeSizeUpperLimitCheckBothSide) {
        this.relativeSizeUpperLimitCheckBothSide = relativeSizeUpperLimitCheckBothSide;
        return this;
    }

    public PicMonitorConfig setRelativeSizeLowerLimitCheckBothSide(boolean relativeSizeLowerLimitCheckBothSide) {
        this.relativeSizeLowerLimitCheckBothSide = relativeSizeLowerLimitCheckBothSide;
        return this;
    }

    public PicMonitorConfig enableAbsoluteSizeMonitor(boolean enabled) {
        this.absoluteSizeMonitorEnabled = enabled;
        return this;
    }

    public PicMonitorConfig enableImageFileSizeMonitor(boolean enabled) {
        this.imageFileSizeMonitorEnabled = enabled;
        return this;
    }

    public PicMonitorConfig enableRelativeSizeUpperMonitor(boolean enabled) {
        this.relativeSizeUpperMonitorEnabled = enabled;
        return this;
    }

    public PicMonitorConfig enableRelativeSizeLowerMonitor(boolean enabled) {
        this.relativeSizeLowerMonitorEnabled = enabled;
        return this;
    }

    public PicMonitorConfig setAbsoluteSizeLimit(int absoluteSizeLimit) {
        this.absoluteSizeLimit = absoluteSizeLimit;
        return this;
    }

    public PicMonitorConfig setStaticImageFileSizeLimit(int staticImageFileSizeLimit) {
        this.staticImageFileSizeLimit = staticImageFileSizeLimit;
        return this;
    }

    public PicMonitorConfig setAnimatedImageFileSizeLimit(int animatedImageFileSizeLimit) {
        this.animatedImageFileSizeLimit = animatedImageFileSizeLimit;
        return this;
    }

    public PicMonitorConfig setRelativeSizeUpperLimitMultiplier(int relativeSizeUpperLimitMultiplier) {
        this.relativeSizeUpperLimitMultiplier = relativeSizeUpperLimitMultiplier;
        return this;
    }
    
    public PicMonitorConfig setRelativeRelativeSizeLowerLimitDivisor(int relativeSizeLowerLimitDivisor) {
        this.relativeSizeLowerLimitDivisor = relativeSizeLowerLimitDivisor;
        return this;
    }
    
    public boolean isAbsoluteSizeMonitorEnabled() {
        return absoluteSizeMonitorEnabled;
    }

    public boolean isImageFileSizeMonitorEnabled() {
        return imageFileSizeMonitorEnabled;
    }

    public boolean isRelativeSizeUpperMonitorEnabled() {
        return relativeSizeUpperMonitorEnabled;
    }

    public boolean isRelativeSizeLowerMonitorEnabled() {
        return relativeSizeLowerMonitorEnabled;
    }

    public int getAbsoluteSizeLimit() {
        return absoluteSizeLimit;
    }

    public int getStaticImageFileSizeLimit() {
        return staticImageFileSizeLimit;
    }

    public int getAnimatedImageFileSizeLimit() {
        return animatedImageFileSizeLimit;
    }

    public int getRelativeSizeUpperLimitMultiplier() {
        return relativeSizeUpperLimitMultiplier;
    }
    
    public int getRelativeSizeLowerLimitDivisor() {
        return relativeSizeLowerLimitDivisor;
    }

    public boolean isAbsoluteSizeCheckBothSide() {
        return absoluteSizeCheckBothSide;
    }

    public boolean isRelativeSizeUpperLimitCheckBothSide() {
        return relativeSizeUpperLimitCheckBothSide;
    }
    
    public boolean isRelativeSizeLowerLimitCheckBothSide() {
        return relativeSizeLowerLimitCheckBothSide;
    }
}

/*
 * Decides which size warnings a downloaded image deserves and runs monitor report tasks in the
 * background. checkPicMonitorFlag compares the image's original dimensions and raw file size with
 * a PicMonitorConfig, either the one supplied or a lazily created global one, and returns a bit
 * mask of warning types. shouldUpload applies sampling of about one report in a hundred.
 * executeTask hands a PicMonitorTask to a dedicated executor. initGlobalPicMonitorConfig must run
 * before the first check if custom thresholds are wanted; otherwise a default global config is
 * created on first use.
 */
package com.dianping.imagemanager.utils.monitor;

import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.ThreadHelper;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.meituan.android.paladin.b;
import com.sankuai.android.jarvis.Jarvis;

import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PicMonitorHelper {
    private static PicMonitorConfig GLOBAL_PIC_MONITOR_CONFIG;
    /**
     * These bits are combined with OR in checkPicMonitorFlag, so a result of 3 means both the
     * absolute size and the file size were exceeded.
     */
    private static final int WARNING_TYPE_ABSOLUTE_SIZE_EXCEED = 1;
    private static final int WARNING_TYPE_FILE_SIZE_EXCEED = 1 << 1;
    private static final int WARNING_TYPE_RELATIVE_SIZE_TOO_LARGE = 1 << 2;
    private static final int WARNING_TYPE_RELATIVE_SIZE_TOO_SMALL = 1 << 3;

    static {
        b.a("c6eb3e16448b2c971c67584f160bfe14");
    }

    /**
     * Created with one core thread, one maximum thread and a 128-slot queue, plus
     * DiscardOldestPolicy. Once the queue is full, the oldest waiting report is dropped to admit
     * the new one.
     */
    private static Executor picMonitorUploadExectuor = Jarvis.a("dpimage-picmonitor",
            1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128),
            new ThreadHelper.ThreadFactoryImpl("dpimage-picmonitor"),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    private static final Random RANDOM = new Random();

    /**
     * Built with the class defaults on first use when initGlobalPicMonitorConfig has not run.
     * Later callers get the same instance.
     */
    private static PicMonitorConfig getGlobalPicMonitorConfig() {
        if (GLOBAL_PIC_MONITOR_CONFIG == null) {
            GLOBAL_PIC_MONITOR_CONFIG = new PicMonitorConfig();
        }

        return GLOBAL_PIC_MONITOR_CONFIG;
    }

    public static void initGlobalPicMonitorConfig(boolean absoluteSizeMonitorEnabled, int absoluteSizeLimit,
                                                  boolean imageFileSizeMonitorEnabled, int staticImageFileSizeLimit,
                                                  int animatedImageFileSizeLimit,
                                                  boolean relativeSizeUpperMonitorEnabled, int relativeSizeUpperLimitMultiplier,
                                                  boolean relativeSizeLowerMonitorEnabled, int relativeSizeLowerLimitDivisor) {
        // The defaults are replaced before the config is constructed because the instance copies
        // them in its field initializers. Reversing the order would leave the old thresholds in
        // place.
        PicMonitorConfig.initDefaultThreshold(absoluteSizeLimit, staticImageFileSizeLimit, animatedImageFileSizeLimit,
                relativeSizeUpperLimitMultiplier, relativeSizeLowerLimitDivisor);
        GLOBAL_PIC_MONITOR_CONFIG = new PicMonitorConfig()
                .enableAbsoluteSizeMonitor(absoluteSizeMonitorEnabled)
                .enableImageFileSizeMonitor(imageFileSizeMonitorEnabled)
                .enableRelativeSizeUpperMonitor(relativeSizeUpperMonitorEnabled)
                .enableRelativeSizeLowerMonitor(relativeSizeLowerMonitorEnabled);
    }

    public static int checkPicMonitorFlag(int viewWidth, int viewHeight, DownloadContent downloadContent,
                                          PicMonitorConfig config) {
        int reasonFlag = 0;

        // Returns 0 (no warning) when there is nothing to measure. This also keeps the ratio
        // checks below away from missing sizes.
        if (downloadContent == null || downloadContent.originalWidth == 0 || downloadContent.originalHeight == 0) {
            return reasonFlag;
        }

        if (config == null) {
            config = PicMonitorHelper.getGlobalPicMonitorConfig();
        }

        /**
         * absolute size reason check:
         * 1. single-side
         * 2. both-side
         */
        boolean isAbsoluteSizeReason = false;
        if (config.isAbsoluteSizeMonitorEnabled()) {
            boolean isWidthAbsoluteSizeExceed = (downloadContent.originalWidth > config.getAbsoluteSizeLimit());
            boolean isHeightAbsoluteSizeExceed = (downloadContent.originalHeight > config.getAbsoluteSizeLimit());

            // With the default single-side mode, either dimension over the limit sets the bit.
            if (config.isAbsoluteSizeCheckBothSide()) {
                isAbsoluteSizeReason = (isWidthAbsoluteSizeExceed && isHeightAbsoluteSizeExceed);
            } else {
                isAbsoluteSizeReason = isWidthAbsoluteSizeExceed || isHeightAbsoluteSizeExceed;
            }
        }

        if (isAbsoluteSizeReason) {
            reasonFlag |= WARNING_TYPE_ABSOLUTE_SIZE_EXCEED;
        }

        /**
         * file size reason check:
         * animated images (animated webp, gif) and static images use different limits
         */
        boolean isImageFileSizeReason = false;
        if (config.isImageFileSizeMonitorEnabled()) {
            if (downloadContent.getImageType() == ImageTypeHelper.ImageType.ANIMATED_WEBP
                    || downloadContent.getImageType() == ImageTypeHelper.ImageType.GIF) {
                // With the defaults, a 400 KB GIF stays under the 500 KB animated limit. A 400 KB
                // static image (409600 bytes) exceeds the 307200-byte static limit and sets the
                // file size bit.
                isImageFileSizeReason = downloadContent.getRawFileSize() > config.getAnimatedImageFileSizeLimit();
            } else {
                isImageFileSizeReason = downloadContent.getRawFileSize() > config.getStaticImageFileSizeLimit();
            }

            if (isImageFileSizeReason) {
                reasonFlag |= WARNING_TYPE_FILE_SIZE_EXCEED;
            }
        }

        /**
         * relative size reason check:
         * 1. single-side
         * 2. both-side
         */
        boolean isRelativeSizeTooLargeReason = false;
        if (config.isRelativeSizeUpperMonitorEnabled()) {
            // A view side of 0 or less makes that side false, so in both-side mode an unmeasured
            // view never triggers this warning. Example with multiplier 3 and a 300 x 300 view: a
            // 1000 x 800 image fails only on width (1000 > 900, 800 <= 900), so it is flagged only
            // in single-side mode.
            boolean isWidthRelativeSizeTooLarge = (viewWidth > 0)
                    && (downloadContent.originalWidth > config.getRelativeSizeUpperLimitMultiplier() * viewWidth);
            boolean isHeightRelativeSizeTooLarge = (viewHeight > 0)
                    && (downloadContent.originalHeight > config.getRelativeSizeUpperLimitMultiplier() * viewHeight);

            if (config.isRelativeSizeUpperLimitCheckBothSide()) {
                isRelativeSizeTooLargeReason = isWidthRelativeSizeTooLarge && isHeightRelativeSizeTooLarge;
            } else {
                isRelativeSizeTooLargeReason = isWidthRelativeSizeTooLarge || isHeightRelativeSizeTooLarge;
            }
        }
        if (isRelativeSizeTooLargeReason) {
            reasonFlag |= WARNING_TYPE_RELATIVE_SIZE_TOO_LARGE;
        }

        boolean isRelativeSizeTooSmallReason = false;
        if (config.isRelativeSizeLowerMonitorEnabled()) {
            // This uses integer division. A 200-pixel view with divisor 3 gives 66, so a 65-pixel
            // side counts as too small but a 66-pixel side does not.
            boolean isWidthRelativeSizeTooSmall = (viewWidth > 0)
                    && (downloadContent.originalWidth < viewWidth / config.getRelativeSizeLowerLimitDivisor());
            boolean isHeightRelativeSizeTooSmall = (viewHeight > 0)
                    && (downloadContent.originalHeight < viewHeight / config.getRelativeSizeLowerLimitDivisor());

            if (config.isRelativeSizeLowerLimitCheckBothSide()) {
                isRelativeSizeTooSmallReason = isWidthRelativeSizeTooSmall && isHeightRelativeSizeTooSmall;
            } else {
                isRelativeSizeTooSmallReason = isWidthRelativeSizeTooSmall || isHeightRelativeSizeTooSmall;
            }
        }
        if (isRelativeSizeTooSmallReason) {
            reasonFlag |= WARNING_TYPE_RELATIVE_SIZE_TOO_SMALL;
        }

        return reasonFlag;
    }

    public static boolean picMonitorEnabled = false;
    public static boolean isSampling = true;
    /**
     * Without sampling every report passes. With sampling, nextInt(1000) < 10 accepts 10 of the
     * 1000 possible values, about 1%.
     */
    public static boolean shouldUpload() {
        return !isSampling ||  RANDOM.nextInt(1000) < 10;
    }

    /**
     * Tasks run one at a time on the monitor executor, not on the caller's thread.
     */
    public static void executeTask(PicMonitorTask monitorTask) {
        picMonitorUploadExectuor.execute(monitorTask);
    }
}

/*
 * Decides whether a loaded image is anomalous and sends reports asynchronously. computeWarningCode
 * combines four independent checks into a bit mask of 1, 2, 4 and 8. It uses the given
 * MonitorConfig, or a lazily created shared default when none is given. shouldSample limits how
 * often callers run the check. report queues a PhotoReport on a one-thread executor that never
 * blocks the caller.
 */
package com.dianping.imagemanager.utils.monitor;

import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.ThreadHelper;
import com.dianping.imagemanager.utils.downloadphoto.ImageResult;
import com.meituan.android.paladin.PaladinRecorder;
import com.sankuai.android.jarvis.Jarvis;

import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PicMonitor {
    static {
        PaladinRecorder.record("c6eb3e16448b2c971c67584f160bfe14");
    }

    public static boolean enabled = false; // 默认关闭此功能
    public static boolean sampleEnabled = true;
    /**
     * Shared by every call that passes a null config, and built on first use.
     */
    private static MonitorConfig defaultConfig;
    /**
     * One core and one maximum thread, a 1 second keep-alive and a queue of 128. When the queue is
     * full, DiscardOldestPolicy drops the oldest pending report to take the new one, so execute
     * neither blocks nor rejects.
     */
    private static Executor executor = Jarvis.newThreadPoolExecutor("dpimage-picmonitor", 1, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(128),
            new ThreadHelper.ThreadFactoryImpl("dpimage-picmonitor"), new ThreadPoolExecutor.DiscardOldestPolicy());
    private static final Random random = new Random();

    private static MonitorConfig getConfig() {
        if (defaultConfig == null) {
            defaultConfig = new MonitorConfig();
        }
        return defaultConfig;
    }

    /**
     * 计算告警码：1 过量像素，2 过量文件，4 缩略图过大，8 缩略图过小。
     *
     * @param config  传入null，系统启用默认配置
     */
    public static int computeWarningCode(int suggestWidth, int suggestHeight, ImageResult result, MonitorConfig config) {
        // A missing result, or one with zero width or height, gives 0 (no warnings) before any
        // config is looked up.
        if (result == null) {
            return 0;
        }
        if (result.originalWidth == 0 || result.originalHeight == 0) {// 不算图片异常
            return 0;
        }

        if (config == null) {
            config = getConfig();
        }

        int code = 0;
        // 1.过量像素检查
        {
            if (config.isEnabled()) {
                boolean hasOversizeX = result.originalWidth > config.getMinPixelSize();
                boolean hasOversizeY = result.originalHeight > config.getMinPixelSize();
                // For a 2000 x 1000 original with limit 1400, X is true and Y is false: the
                // default either-side rule sets bit 1, but requireBoth would not.
                boolean hasOversize = config.isRequireBoth()? (hasOversizeX && hasOversizeY) : (hasOversizeX || hasOversizeY);
                if (hasOversize) {
                    code |= 1;
                }
            }
        }

        // 2.文件大小检查
        {
            if (config.isSizeCheckEnabled()) {
                // Animated WebP and GIF are compared with the animated limit; every other type,
                // including unknown ones, uses maxFileSize.
                if (result.getImageType() == ImageTypeHelper.ImageType.ANIMATED_WEBP
                        || result.getImageType() == ImageTypeHelper.ImageType.GIF) {
                    if (result.getFileSize() > config.getMaxAnimatedFileSize()) {
                        code |= 2;
                    }
                } else if (result.getFileSize() > config.getMaxFileSize()) {
                    code |= 2;
                }
            }
        }

        // 3.过大缩放倍数
        {
            if (config.isOversizeCheckEnabled()) {
                // A suggested size of 0 or less never counts, and under the default both-sides
                // rule it turns bit 4 off entirely. For a 100 x 100 view, a 400 x 250 original
                // gives X 400 > 300 true and Y 250 > 300 false, so no bit is set.
                boolean hasOversizeX = suggestWidth > 0 && result.originalWidth > config.getScaleFactor() * suggestWidth;
                boolean hasOversizeY = suggestHeight > 0 && result.originalHeight > config.getScaleFactor() * suggestHeight;
                boolean hasOversize = config.isRequireBothOversize()? (hasOversizeX && hasOversizeY) : (hasOversizeX || hasOversizeY);
                if (hasOversize) {
                    code |= 4;
                }

            }
        }

        // 4.过小缩放倍数
        {
            if (config.isDownscaleCheckEnabled()) {
                // The division is integer: a 200 px view gives 200 / 3 = 66, so an original of 65
                // counts as too small and one of 66 does not.
                boolean hasTooSmallX = suggestWidth > 0 && result.originalWidth < (suggestWidth / config.getDownscaleFactor());
                boolean hasTooSmallY = suggestHeight > 0 && result.originalHeight < (suggestHeight / config.getDownscaleFactor());
                boolean hasTooSmall = config.isDownscaleRequireBoth()? (hasTooSmallX && hasTooSmallY) : (hasTooSmallX || hasTooSmallY);
                if (hasTooSmall) {
                    code |= 8;
                }
            }
        }

        // With the default config, a 2000 x 2000 JPEG of 400 KB in a 100 x 100 view returns 1 | 2
        // | 4 = 7; bit 8 stays clear because the downscale check is off by default.
        return code;
    }

    public static boolean shouldSample() {
        // When sampleEnabled is false, every call returns true. Otherwise 10 of the 1000 possible
        // values pass.
        return !sampleEnabled || random.nextInt(1000) < 10;// 1%概率检查
    }

    public static void report(PhotoReport report) {
        // Returns at once; the report is built and logged later on the monitor thread.
        executor.execute(report);
    }
}

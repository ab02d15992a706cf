/*
 * Static front end for sending image-loading events to the StatsSink stored in ImageContext. Every
 * method does nothing when no sink has been set. Each report is stamped with the current time and
 * the memory-cache size, and always passes 0 in the fourth position. Variants differ in whether
 * they sample and in how the error detail is sent: as an int, as a String, or not at all.
 */
package com.dianping.imagemanager.utils;

import com.dianping.imagemanager.base.ImageContext;

import java.util.Random;

public class StatsReporter {
    static {

        com.meituan.android.paladin.b.a("0bffd3406bfbdf7e888497b05dc63c83");
    }

    /**
     * A single shared Random serves all sampling calls.
     */
    private static final Random random = new Random();

    public static void reportEvent(String eventType, int loadingDuration, int screenWidth,
                                   int screenHeight, int errorCode) {
        if (ImageContext.getInstance().statsReporter != null) {
            ImageContext.getInstance().statsReporter.report(System.currentTimeMillis(), eventType,
                    getMemCacheSize(), 0, loadingDuration, screenWidth, screenHeight, errorCode);
        }
    }

    public static void reportSampledEvent(String eventType, int loadingDuration, int screenWidth,
                                          int screenHeight, int errorCode, int sampleCount, int sampleRange) {
        if (ImageContext.getInstance().statsReporter != null) {
            // Each event is reported with probability sampleCount / sampleRange. With sampleCount
            // 1 and sampleRange 100, nextInt returns 0 to 99 and only 0 passes, so about one event
            // in a hundred is sent. sampleRange must be positive or nextInt throws.
            if (random.nextInt(sampleRange) < sampleCount) {
                ImageContext.getInstance().statsReporter.report(System.currentTimeMillis(),
                        eventType, getMemCacheSize(), 0, loadingDuration, screenWidth,
                        screenHeight, errorCode);
            }
        }
    }

    public static void reportEventWithCode(String eventType, int loadingDuration, int screenWidth,
                                           int screenHeight, int errorCode, int errorDetail) {
        if (ImageContext.getInstance().statsReporter != null) {
            // Null fills the slot before the int detail, which selects the sink's longer report
            // overload.
            ImageContext.getInstance().statsReporter.report(System.currentTimeMillis(), eventType,
                    getMemCacheSize(), 0, loadingDuration, screenWidth, screenHeight, errorCode,
                    null, errorDetail);
        }
    }

    public static void reportEventWithMessage(String eventType, int loadingDuration,
                                              int screenWidth, int screenHeight, int errorCode, String errorDetail) {
        if (ImageContext.getInstance().statsReporter != null) {
            // Same shape as the int variant, but the detail is a String.
            ImageContext.getInstance().statsReporter.report(System.currentTimeMillis(), eventType,
                    getMemCacheSize(), 0, loadingDuration, screenWidth, screenHeight, errorCode,
                    null, errorDetail);
        }
    }

    public static int getMemCacheSize() {
        // Reports 0 when no memory cache exists yet, so events sent before the cache is set up
        // still carry a size.
        return (ImageContext.getInstance().memCache == null) ? 0 : ImageContext.getInstance().memCache.getCacheSize();
    }
}

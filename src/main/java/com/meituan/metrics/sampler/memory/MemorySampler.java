/*
 * Samples memory use for one page at a time. startSampling uses the sampling and remote config to
 * decide whether the page is measured, and creates a MemoryRecord if it is. sample() fills that
 * record, and stopSampling takes one last sample and hands the record to PageReportCache. The
 * record's configFrom value picks what is gathered: types 1 and 3 store the process PSS on every
 * call, and types 2 and 3 gather a detailed breakdown on odd-numbered calls, at most once a
 * second. currentRecord, sampleCount and lastSampleTime are shared by these calls, so
 * startSampling must run before sample() has any effect.
 */
package com.meituan.metrics.sampler.memory;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.cache.PageReportCache;
import com.meituan.metrics.config.ConfigManager;
import com.meituan.metrics.config.SamplingConfig;
import com.meituan.metrics.lifecycle.LifecycleRegistry;
import com.meituan.metrics.sampler.Sampler;
import com.meituan.metrics.util.ActivityUtil;
import com.meituan.metrics.util.TimeUtil;
import com.sankuai.common.utils.NumberUtils;

/**
 * 负责采集页面的内存情况。
 * <p>
 * Sample count starts from 1, and the odd count sample will do the time-consuming operation.
 */
public class MemorySampler implements Sampler {
    static {
        PaladinResources.record("b01b89ccacf8b5691a0db9e9a600e7ea");
    }

    /**
     * Record of the page being sampled; null when no page is measured, which turns sample() and
     * stopSampling into no-ops.
     */
    private MemoryRecord currentRecord;
    /**
     * Maximum heap in KB, computed once and reused for later pages.
     */
    private int maxHeapKb;
    /**
     * Calls to sample() since the last stopSampling; its parity decides when the detailed
     * breakdown is taken.
     */
    private int sampleCount;
    /**
     * Latest PSS in bytes, kept across pages until an unsampled page resets it to 0.
     */
    private long lastPss;
    /**
     * Time of the last detailed breakdown, used to keep those at least 1000 ms apart.
     */
    private long lastSampleTime;

    @Override
    public void startSampling(Activity activity) {
        String pageName = ActivityUtil.getPageName(activity, LifecycleRegistry.PAGE_KEY);
        int memoryConfigType = ConfigManager.getInstance().getMemoryConfigType(pageName);
        // Pages that are not sampled, or that have no memory config (-1), clear the record, so
        // later sample() and stopSampling calls do nothing for them.
        if (!SamplingConfig.getInstance().isSampled(pageName) || memoryConfigType == -1) {
            lastPss = 0L;
            currentRecord = null;
            return;
        }

        if (maxHeapKb <= 0) {
            // Shifting right by 10 turns bytes into KB, e.g. 268,435,456 bytes becomes 262,144 KB.
            maxHeapKb = (int) (Runtime.getRuntime().maxMemory() >> 10);
        }
        currentRecord = new MemoryRecord(pageName, maxHeapKb);
        currentRecord.configFrom = memoryConfigType;
    }

    @Override
    public void stopSampling(Activity activity) {
        // 无论有没有创建新的记录，都需要必要的清理，以免影响下次采集。
        sampleCount = 0;
        if (currentRecord != null) {
            // sampleCount was just reset to 0, so this final call counts as 1. That is odd, so
            // types 2 and 3 take the detailed breakdown unless one was taken under a second ago.
            sample();
            currentRecord.optionTags = ActivityUtil.getOptionTags(activity, "memory");
            PageReportCache.getInstance().report(currentRecord);
            currentRecord = null;
            // Clearing this means the next page's first detailed sample is never throttled by this
            // page's last one.
            lastSampleTime = 0L;
        }
    }


    @Override
    public void sample() {
        if (currentRecord == null) {
            return;
        }
        // Any exception ends this sample quietly and leaves whatever was already set on the
        // record.
        try {
            // PSS is sampled for config types 1 and 3
            if (currentRecord.configFrom == 1
                    || currentRecord.configFrom == 3) {
                // The value of Debug.getPss() is in KB.
                lastPss = Debug.getPss() << 10;
                // Shifting left by 10 turns KB into bytes, e.g. 2048 KB becomes 2,097,152 bytes.
                currentRecord.setPss(lastPss);
            }

            sampleCount++;
            // Wraps back to 0 so the increment never overflows; the next call then counts as 1
            // again.
            if (sampleCount >= Integer.MAX_VALUE) {
                sampleCount = 0;
            }

            // Odd sample with time-consuming operation
            if ((sampleCount & 1) == 1
                    && (currentRecord.configFrom == 2
                    || currentRecord.configFrom == 3)) {
                // A detailed pass within 1000 ms of the previous one returns early, after the PSS
                // above was already stored; e.g. a last pass at 5000 ms and a call at 5600 ms is
                // skipped.
                long now = TimeUtil.now();
                if (now - lastSampleTime < 1000) {
                    return;
                }
                lastSampleTime = now;

                // Allocated heap minus free heap, in KB.
                int usedMemory = (int) ((Runtime.getRuntime().totalMemory()
                        - Runtime.getRuntime().freeMemory()) >> 10);
                // Each value stays -1 when the context, ActivityManager or memory info is missing.
                // Before API 23, every value except total PSS stays -1.
                int totalPss = -1;
                int summaryJavaHeap = -1;
                int summaryNativeHeap = -1;
                int summaryCode = -1;
                int summaryStack = -1;
                int summaryGraphics = -1;

                Context context = Metrics.getInstance().getContext();
                if (context != null) {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    if (am != null) {
                        Debug.MemoryInfo[] memInfos =
                                am.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
                        // Guards against an empty result array so no index error is thrown.
                        Debug.MemoryInfo memInfo = memInfos.length > 0 ? memInfos[0] : null;
                        if (memInfo != null) {
                            // unit is KB
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Each stat string is parsed with the current -1 passed as the
                                // fallback.
                                String totalPssStr = memInfo.getMemoryStat("summary.total-pss");
                                totalPss = NumberUtils.parseInt(totalPssStr, totalPss);

                                String summaryJavaHeapStr = memInfo.getMemoryStat("summary.java-heap");
                                summaryJavaHeap = NumberUtils.parseInt(summaryJavaHeapStr, summaryJavaHeap);

                                String summaryNativeHeapStr = memInfo.getMemoryStat("summary.native-heap");
                                summaryNativeHeap = NumberUtils.parseInt(summaryNativeHeapStr, summaryNativeHeap);

                                // Memory used for Java bytecode and compiled code.
                                String summaryCodeStr = memInfo.getMemoryStat("summary.code");
                                summaryCode = NumberUtils.parseInt(summaryCodeStr, summaryCode);
                                String summaryStackStr = memInfo.getMemoryStat("summary.stack");
                                summaryStack = NumberUtils.parseInt(summaryStackStr, summaryStack);
                                String summaryGraphicsStr = memInfo.getMemoryStat("summary.graphics");
                                summaryGraphics = NumberUtils.parseInt(summaryGraphicsStr, summaryGraphics);
                            } else {
                                totalPss = memInfo.getTotalPss();
                            }
                        }
                    }
                }
                // usedMemory, in KB, is allocated heap minus free heap; it is passed even when
                // every other value is -1.
                currentRecord.setMemoryInfo(
                        totalPss, summaryJavaHeap, summaryNativeHeap, summaryCode, summaryStack, summaryGraphics,
                        usedMemory
                );
            }

        } catch (Exception e) {
            // sampling errors are ignored
        }
    }

    /**
     * 上次采集到的内存，单位：Byte
     */
    @Override
    public double getLastPss() {
        // Returned in bytes; 0 after a page that was not sampled.
        return lastPss;
    }

}

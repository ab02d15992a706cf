/*
 * Sends one-shot monitoring reports about ten seconds after scheduleReport. It can report the max
 * texture size found by DecodeUtils, whether external cache storage is available, and memory-cache
 * usage figures left in the global SharedPreferences. A flag chooses each kind, and reportNow runs
 * the chosen ones in a fixed order, logging any exception instead of throwing. Memory-cache
 * figures are removed from preferences after reading, so each saved snapshot is reported once.
 */
package com.dianping.imagemanager.utils;

import android.content.SharedPreferences;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.meituan.android.paladin.b;

import java.util.Timer;
import java.util.TimerTask;

public class DelayReportHelper {
    static {
        b.a("e1318255d529059a1a95c008893ba193");
    }

    private TimerTask reportTask = null;
    private Timer mTimer;

    /**
     * Each call makes a fresh daemon Timer, which does not keep the process alive; mTimer and
     * reportTask hold only the latest one.
     */
    public void scheduleReport(final boolean reportMaxTextureSize,
                               final boolean reportExternalCacheAvailable,
                               final boolean reportMemCachePerf) {
        final Timer timer = new Timer(true);
        reportTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    reportNow(reportMaxTextureSize, reportExternalCacheAvailable, reportMemCachePerf);
                } finally {
                    // Cancelling in finally lets the timer's thread end after the single run, even
                    // if reporting throws.
                    timer.cancel();
                }
            }

        };
        mTimer = timer;
        mTimer.schedule(reportTask, 10000L);
    }

    void reportNow(boolean reportMaxTextureSize,
                   boolean reportExternalCacheAvailable,
                   boolean reportMemCachePerf) {
        try {
            // Order is texture size, external cache, then memory cache; an exception in one skips
            // those after it.
            if (reportMaxTextureSize) {
                reportMaxTextureSize();
            }
            if (reportExternalCacheAvailable) {
                reportExternalCacheAvailable();
            }
            if (reportMemCachePerf) {
                reportMemCachePerf();
            }
        } catch (Exception e) {
            String errMsg = e.toString();
            CodeLogUtils.e(DelayReportHelper.class, "reportNow exception, e=" + errMsg);
        }
    }

    void reportMaxTextureSize() {
        // Skipped while the value is still 0 or came from the 4096 fallback; the probe time is
        // sent as the last argument.
        if (DecodeUtils.maxTextureSize > 0
                && DecodeUtils.isMaxTextureSizeReliable) { // 只上报可靠的MaxTextureSize值
            MonitorUtils.monitor("maxtexturesize", DecodeUtils.maxTextureSize, 0, 0, (int) DecodeUtils.calCostTime);
        }
    }

    void reportExternalCacheAvailable() {
        // 200 means external cache is available, -1 that it is not.
        MonitorUtils.monitor("externalstorageavailable",
                DPImageEnvironment.getInstance().externalCacheAvailable ? 200 : -1, 0, 0, 0);
    }

    void reportMemCachePerf() {
        SharedPreferences sp = DPImageEnvironment.getInstance().getGlobalSharedPreferences();
        if (sp != null && sp.contains("isDualMem")) { // 用固定值判断sp是否为空
            boolean isDualMem = sp.getBoolean("isDualMem", false);
            // -1 marks a figure that was not stored. A count and usage pair is reported only when
            // both are present, e.g. 12 bitmaps with usage -1 are skipped.
            int activeBitmapCounts = sp.getInt("activeBitmapCounts", -1);
            int activeBitmapMemUsage = sp.getInt("activeBitmapMemUsage", -1);
            int lruBitmapCounts = sp.getInt("lruBitmapCounts", -1);
            int lruBitmapMemUsage = sp.getInt("lruBitmapMemUsage", -1);
            // Dual mode reports the active and LRU pools. The other mode also reads and reports
            // the non-active pool.
            if (isDualMem) {
                // 双缓存策略 ，活跃Bitmap + LRU
                if (activeBitmapCounts != -1 && activeBitmapMemUsage != -1) {
                    MonitorUtils.monitor("dualmemcacheactive", 200, activeBitmapCounts, activeBitmapMemUsage, 0);
                }
                if (lruBitmapCounts != -1 && lruBitmapMemUsage != -1) {
                    MonitorUtils.monitor("dualmemcachelru", 200, lruBitmapCounts, lruBitmapMemUsage, 0);
                }
            } else {
                // 单缓存策略，活跃Bitmap + Lru + 非活跃缓存池
                int nonActiveBitmapCounts = sp.getInt("nonActiveBitmapCounts", -1);
                int nonActiveBitmapMemUsage = sp.getInt("nonActiveBitmapMemUsage", -1);
                if (activeBitmapCounts != -1 && activeBitmapMemUsage != -1) {
                    MonitorUtils.monitor("singlememcacheactive", 200, activeBitmapCounts, activeBitmapMemUsage, 0);
                }
                if (lruBitmapCounts != -1 && lruBitmapMemUsage != -1) {
                    MonitorUtils.monitor("singlememcachelru", 200, lruBitmapCounts, lruBitmapMemUsage, 0);
                }
                if (nonActiveBitmapCounts != -1 && nonActiveBitmapMemUsage != -1) {
                    MonitorUtils.monitor("singlememcachenonactive", 200, nonActiveBitmapCounts, nonActiveBitmapMemUsage, 0);
                }
            }
            // 清空sp，避免重复上报
            sp.edit().remove("isDualMem")
                    .remove("activeBitmapCounts")
                    .remove("activeBitmapMemUsage")
                    .remove("lruBitmapCounts")
                    .remove("lruBitmapMemUsage")
                    .remove("nonActiveBitmapCounts")
                    .remove("nonActiveBitmapMemUsage")
                    .commit();

        }
    }
}

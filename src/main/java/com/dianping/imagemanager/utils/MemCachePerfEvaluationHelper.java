/*
 * Keeps running averages of the image memory cache statistics and writes them to the global shared
 * preferences. readConfig must run before scheduleStatistics, because monitoring starts only when
 * it has set shouldMonitor. Once started, a daemon Timer runs a task after one minute. The task
 * reads ImageMemoryCacheCenter statistics, folds them into the averages and commits them, then
 * schedules a fresh task on the same timer every 30 seconds.
 */
package com.dianping.imagemanager.utils;

import android.content.SharedPreferences;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.image.cache.memory.ImageMemoryCacheCenter;
import com.meituan.android.paladin.b;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于统计内存缓存的使用情况
 */
public class MemCachePerfEvaluationHelper {
    static final int FIRST_DELAY_MS = 60 * 1000; // 1分钟
    static final int INTERVAL_DELAY_MS = 30 * 1000; // 30秒
    int memCacheWorkMode = 0; // 为 3 时开启统计
    boolean useDualMemCache = true;
    boolean shouldMonitor = false; // 是否需要监听统计
    /**
     * This is 32 both as the initial value and when readConfig gets no preferences.
     */
    int lruSizeDenominator = 32;
    Timer mTimer;
    /**
     * Number of samples folded into the averages so far; it grows only when statistics were
     * actually returned.
     */
    int statisticsSeq = 0;
    float activeBitmapCounts = 0;
    float activeBitmapMemUsage = 0;
    float lruBitmapCounts = 0;
    float lruBitmapMemUsage = 0;
    /**
     * These two are written to preferences only when useDualMemCache is false.
     */
    float nonActiveBitmapCounts = 0;
    float nonActiveBitmapMemUsage = 0;

    static {
        b.a("3d85e8ca06073cc8a338ac1248cca391");
    }

    public MemCachePerfEvaluationHelper() {
    }

    /**
     * Null preferences reset both settings to their defaults. Monitoring turns on only when the
     * mode is exactly 3.
     */
    public void readConfig(SharedPreferences sp) {
        if (sp == null) {
            memCacheWorkMode = 0;
            lruSizeDenominator = 32;
        } else {
            memCacheWorkMode = sp.getInt("memCacheWorkMode", 0);
            lruSizeDenominator = sp.getInt("lruSizeDenominator", 32);
        }
        shouldMonitor = (memCacheWorkMode == 3);
    }

    public void scheduleStatistics() {
        if (!shouldMonitor) return;
        // A daemon timer, so a pending statistics run does not keep the JVM alive.
        mTimer = new Timer(true);
        mTimer.schedule(new MyTimerTask(), FIRST_DELAY_MS);
    }

    public boolean isUseDualMemCache() {
        return useDualMemCache;
    }

    public boolean shouldMonitor() {
        return shouldMonitor;
    }

    public int getLruSizeDenominator() {
        return lruSizeDenominator;
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Indices 0 to 3 are read as active count, active memory, LRU count and LRU memory.
            long[] data = ImageMemoryCacheCenter.getInstance().getMemStatistics(useDualMemCache);
            if (data == null) {
                // With no statistics yet, it retries in 30 seconds without counting a sample. A
                // new task object is needed because a TimerTask cannot be scheduled twice.
                mTimer.schedule(new MyTimerTask(), INTERVAL_DELAY_MS);
                return;
            }
            // 以累计平均值方式更新统计
            int seq = statisticsSeq++;
            activeBitmapCounts = (activeBitmapCounts * seq + data[0]) / statisticsSeq;
            activeBitmapMemUsage = (activeBitmapMemUsage * seq + data[1]) / statisticsSeq;
            lruBitmapCounts = (lruBitmapCounts * seq + data[2]) / statisticsSeq;
            lruBitmapMemUsage = (lruBitmapMemUsage * seq + data[3]) / statisticsSeq;
            SharedPreferences sp = DPImageEnvironment.getInstance().getGlobalSharedPreferences();
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isDualMem", useDualMemCache);
            // The averages are truncated to int when stored, so 12.9 is saved as 12.
            editor.putInt("activeBitmapCounts", (int) activeBitmapCounts);
            editor.putInt("activeBitmapMemUsage", (int) activeBitmapMemUsage);
            editor.putInt("lruBitmapCounts", (int) lruBitmapCounts);
            editor.putInt("lruBitmapMemUsage", (int) lruBitmapMemUsage);
            if (!useDualMemCache) {
                editor.putInt("nonActiveBitmapCounts", (int) nonActiveBitmapCounts);
                editor.putInt("nonActiveBitmapMemUsage", (int) nonActiveBitmapMemUsage);
            }
            // commit writes synchronously, on the timer thread.
            editor.commit();
            mTimer.schedule(new MyTimerTask(), INTERVAL_DELAY_MS);
        }
    }
}

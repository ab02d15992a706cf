/*
 * Gathers averaged memory-cache statistics in the background and saves them to the library's
 * SharedPreferences. loadPreferences decides whether collection is on, which happens only when the
 * work mode is 3, and start then launches a daemon timer. The first sample is taken after 60
 * seconds. Each StatsTask run reads counts and byte sizes from MemoryCacheManager, folds them into
 * running averages, writes the truncated averages back, and schedules the next run 30 seconds
 * later. Timer runs its tasks one at a time on a single thread, so the averaging fields are only
 * changed from that thread.
 */
package com.dianping.imagemanager.utils;

import android.content.SharedPreferences;

import com.dianping.imagemanager.base.ImageConfig;
import com.dianping.imagemanager.image.cache.memory.MemoryCacheManager;

import java.util.Timer;
import java.util.TimerTask;

public class MemCacheStats {
    static {

        com.meituan.android.paladin.b.a("3d85e8ca06073cc8a338ac1248cca391");
    }

    int memCacheWorkMode = 0;
    boolean dualMem = true;
    boolean statsEnabled = false;
    int lruSizeDenominator = 32;
    Timer timer;
    /**
     * Number of samples averaged so far; it is the divisor of the running means.
     */
    int sampleCount = 0;
    float activeBitmapCounts = 0;
    float activeBitmapMemUsage = 0;
    float lruBitmapCounts = 0;
    float lruBitmapMemUsage = 0;
    float nonActiveBitmapCounts = 0;
    float nonActiveBitmapMemUsage = 0;

    public MemCacheStats() {

    }

    /**
     * With no preferences, or with missing keys, the values fall back to mode 0 and denominator
     * 32, which leaves stats turned off.
     */
    public void loadPreferences(SharedPreferences preferences) {
        if (preferences == null) {
            memCacheWorkMode = 0;
            lruSizeDenominator = 32;
        } else {
            memCacheWorkMode = preferences.getInt("memCacheWorkMode", 0);
            lruSizeDenominator = preferences.getInt("lruSizeDenominator", 32);
        }

        statsEnabled = memCacheWorkMode == 3;
    }

    public void start() {
        // When stats are off, no Timer is created at all, so timer stays null.
        if (statsEnabled == false) {
            return;
        }

        // A daemon timer does not keep the process alive.
        timer = new Timer(true);
        timer.schedule(new StatsTask(), 60 * 1000);
    }

    public boolean isStatsEnabled() {
        return statsEnabled;
    }

    public int getLruSizeDenominator() {
        return lruSizeDenominator;
    }

    class StatsTask extends TimerTask {

        @Override
        public void run() {
            long[] stats = MemoryCacheManager.getInstance().calculateStats(dualMem);
            // A null result is not counted as a sample. The task just tries again in 30 seconds.
            if (stats == null) {
                timer.schedule(new StatsTask(), 30 * 1000);
                return;
            }

            // Incremental mean: new = (old * n + x) / (n + 1). With samples 10 then 20, the first
            // run gives (0*0+10)/1 = 10 and the second gives (10*1+20)/2 = 15.
            int count = sampleCount;
            ++sampleCount;
            activeBitmapCounts = (activeBitmapCounts * count + stats[0]) / sampleCount;
            activeBitmapMemUsage = (activeBitmapMemUsage * count + stats[1]) / sampleCount;
            lruBitmapCounts = (lruBitmapCounts * count + stats[2]) / sampleCount;
            lruBitmapMemUsage = (lruBitmapMemUsage * count + stats[3]) / sampleCount;

            SharedPreferences.Editor editor = ImageConfig.getInstance().getPreferences().edit();

            editor.putBoolean("isDualMem", dualMem);

            // The float averages are truncated to int when stored, so 15.9 is saved as 15.
            editor.putInt("activeBitmapCounts", (int) activeBitmapCounts);
            editor.putInt("activeBitmapMemUsage", (int) activeBitmapMemUsage);
            editor.putInt("lruBitmapCounts", (int) lruBitmapCounts);
            editor.putInt("lruBitmapMemUsage", (int) lruBitmapMemUsage);

            if (dualMem == false) {
                editor.putInt("nonActiveBitmapCounts", (int) nonActiveBitmapCounts);
                editor.putInt("nonActiveBitmapMemUsage", (int) nonActiveBitmapMemUsage);
            }

            // commit writes synchronously on the timer thread, so the write does not block the UI.
            editor.commit();

            // Each run reschedules a new task, so sampling goes on every 30 seconds for as long as
            // the process lives.
            timer.schedule(new StatsTask(), 30 * 1000);
        }
    }
}

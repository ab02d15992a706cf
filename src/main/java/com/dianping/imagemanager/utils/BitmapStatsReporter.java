/*
 * Sends one-off monitoring values for the probed texture size, external storage availability and
 * bitmap memory-cache statistics, about ten seconds after scheduleReport is called. scheduleReport
 * creates a daemon timer whose single task calls reportNow with the chosen flags and then cancels
 * that timer. reportNow runs each enabled report in a fixed order. The texture report reads static
 * results left by TextureSizeProbe. The cache report reads counts stored in the shared preferences
 * from ImageConfig and then deletes them, so a later run does not send the same values again.
 */
package com.dianping.imagemanager.utils;

import android.content.SharedPreferences;

import com.dianping.imagemanager.base.ImageConfig;

import java.util.Timer;
import java.util.TimerTask;

public class BitmapStatsReporter {
    static {
        com.meituan.android.paladin.b.a("e1318255d529059a1a95c008893ba193");
    }

    /**
     * Holds the timer from the latest scheduleReport call; each call replaces both this and
     * reportTask.
     */
    private Timer timer;
    private TimerTask reportTask = null;

    public BitmapStatsReporter() { }

    public void scheduleReport(final boolean reportMaxTextureSize, final boolean reportExternalStorage, final boolean reportDualMemStats) {
        // The argument true makes the timer thread a daemon, so a pending report does not keep the
        // process alive.
        final Timer reportTimer = new Timer(true);
        reportTask = new TimerTask() {
            @Override
            public void run() {
                BitmapStatsReporter.this.reportNow(reportMaxTextureSize, reportExternalStorage, reportDualMemStats);
                // Cancels the captured local timer rather than the field, which a later
                // scheduleReport call may have replaced, so this timer's thread ends after its one
                // run.
                reportTimer.cancel();
            }
        };
        timer = reportTimer;
        // The delay is 1000 * 10 = 10,000 ms, and the task runs once.
        timer.schedule(reportTask, 1000 * 10);
    }

    /**
     * The three reports run in this order, each only when its flag is true; an exception in one
     * skips the rest and is only logged.
     */
    void reportNow(boolean reportMaxTextureSize, boolean reportExternalStorage, boolean reportDualMemStats) {
        try {
            if (reportMaxTextureSize) {
                reportMaxTextureSize();
            }
            if (reportExternalStorage) {
                reportExternalStorage();
            }
            if (reportDualMemStats) {
                reportDualMemStats();
            }
        } catch (Exception ex) {
            ImageLogger.logError(BitmapStatsReporter.class, "reportNow exception, e=" + ex.toString());
        }
    }

    void reportMaxTextureSize() {
        // Reports only a size the probe actually measured; the 4096 fallback after a failed EGL
        // query has maxTextureSizeValid false and is skipped. The last argument is the query time,
        // narrowed from long to int.
        if(TextureSizeProbe.maxTextureSize > 0 && TextureSizeProbe.maxTextureSizeValid) {
            MonitorUtils.monitor("maxtexturesize", TextureSizeProbe.maxTextureSize, 0, 0, (int)TextureSizeProbe.queryCostMillis);
        }
    }

    void reportExternalStorage() {
        // Availability is sent as the code 200 when available and -1 when not.
        MonitorUtils.monitor("externalstorageavailable", ImageConfig.getInstance().externalStorageAvailable ? 200 : -1, 0, 0, 0);
    }

    void reportDualMemStats() {
        SharedPreferences prefs = ImageConfig.getInstance().getPreferences();
        // The isDualMem key marks that a set of stats was stored; without it nothing is read, sent
        // or removed.
        if(prefs != null && prefs.contains("isDualMem")) {
            boolean isDualMem = prefs.getBoolean("isDualMem", false);
            // A default of -1 marks a missing value; each pair is sent only when both its count
            // and its memory usage are present.
            int activeBitmapCounts = prefs.getInt("activeBitmapCounts", -1);
            int activeBitmapMemUsage = prefs.getInt("activeBitmapMemUsage", -1);
            int lruBitmapCounts = prefs.getInt("lruBitmapCounts", -1);
            int lruBitmapMemUsage = prefs.getInt("lruBitmapMemUsage", -1);
            if(isDualMem) {
                if(activeBitmapCounts != -1 && activeBitmapMemUsage != -1) {
                    MonitorUtils.monitor("dualmemcacheactive", 200, activeBitmapCounts, activeBitmapMemUsage, 0);
                }
                if(lruBitmapCounts != -1 && lruBitmapMemUsage != -1) {
                    MonitorUtils.monitor("dualmemcachelru", 200, lruBitmapCounts, lruBitmapMemUsage, 0);
                }
            } else {
                // Non-active figures are read only in single mode and are sent as a third pair.
                int nonActiveBitmapCounts = prefs.getInt("nonActiveBitmapCounts", -1);
                int nonActiveBitmapMemUsage = prefs.getInt("nonActiveBitmapMemUsage", -1);
                if(activeBitmapCounts != -1 && activeBitmapMemUsage != -1) {
                    MonitorUtils.monitor("singlememcacheactive", 200, activeBitmapCounts, activeBitmapMemUsage, 0);
                }
                if(lruBitmapCounts != -1 && lruBitmapMemUsage != -1) {
                    MonitorUtils.monitor("singlememcachelru", 200, lruBitmapCounts, lruBitmapMemUsage, 0);
                }
                if(nonActiveBitmapCounts != -1 && nonActiveBitmapMemUsage != -1) {
                    MonitorUtils.monitor("singlememcachenonactive", 200, nonActiveBitmapCounts, nonActiveBitmapMemUsage, 0);
                }
            }
            // All seven keys are removed whichever mode was read, and commit writes them
            // synchronously on the timer thread.
            prefs.edit()
                    .remove("isDualMem")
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

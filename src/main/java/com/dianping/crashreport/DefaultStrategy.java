/*
 * Decides whether a crash of a given type should be reported. In the main process needReport
 * always returns true; other processes get a per-type quota for each 24-hour window, kept in
 * SharedPreferences. Types 1, 2 and 3 map to separate preference files and separate remote switch
 * keys. isSwitcherOn is independent of the quota.
 */
package com.dianping.crashreport;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.logreportswitcher.LogReportSwitcher;

import java.util.List;

public class DefaultStrategy implements Strategy {

    /**
     * One preferences file per report type, so each type's quota is counted separately.
     */
    private static final String JUE_CRASH_PREFERENCES = "crash_preferences";
    private static final String JNI_CRASH_PREFERENCES = "jni_crash_preferences";
    private static final String ANR_CRASH_PREFERENCES = "anr_crash_preferences";

    /**
     * Each type may report 5 times per window.
     */
    private static int jueMaxCrashCount = 5;
    private static int jniMaxCrashCount = 5;
    private static int anrMaxCrashCount = 5;
    /**
     * 24 hours in milliseconds.
     */
    private static long TIME_ONE_DAY = 86400000;

    @Override
    public boolean needReport(int reportType, boolean justReport, Application application) {

        if (isMainProcess(application)) {
            return true;
        }

        String preferencesName = "";
        // Any other reportType keeps maxCrashCount at 0, so inside a window only justReport lets
        // it through.
        int maxCrashCount = 0;
        if (reportType == 1) {
            preferencesName = JUE_CRASH_PREFERENCES;
            maxCrashCount = jueMaxCrashCount;
        } else if (reportType == 2) {
            preferencesName = JNI_CRASH_PREFERENCES;
            maxCrashCount = jniMaxCrashCount;
        } else if (reportType == 3) {
            preferencesName = ANR_CRASH_PREFERENCES;
            maxCrashCount = anrMaxCrashCount;
        }
        SharedPreferences preferences = application.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

        long currentTimeMillis = System.currentTimeMillis();
        // A missing baseReportTime reads as 0, so the first call always takes the reset branch.
        long baseReportTime = preferences.getLong("baseReportTime", 0);
        int reportCount = preferences.getInt("reportCount", 0);
        SharedPreferences.Editor editor = preferences.edit();
        // 非主进程在一天内最多上报 maxCrashCount 次，justReport 时不受限制
        if ((currentTimeMillis - baseReportTime) > 0 && (currentTimeMillis - baseReportTime) < TIME_ONE_DAY) {
            if (justReport || reportCount < maxCrashCount) {
                editor.putInt("reportCount", ++reportCount);
                editor.apply();
                return true;
            } else {
                return false;
            }
        } else {
            // Starts a new window and counts this report as its first.
            editor.putLong("baseReportTime", currentTimeMillis);
            editor.putInt("reportCount", 1);
            editor.apply();
            return true;
        }
    }

    @Override
    public boolean isSwitcherOn(int reportType) {
        // Types 1, 2 and 3 map to the switch keys "crash", "jni" and "anr"; any other type is off.
        if (reportType == 1) {
            return LogReportSwitcher.instance().isLogReport("crash");
        }
        if (reportType == 2) {
            return LogReportSwitcher.instance().isLogReport("jni");
        }
        if (reportType == 3) {
            return LogReportSwitcher.instance().isLogReport("anr");
        }
        return false;
    }

    /**
     * Looks for this pid among the running processes with a name equal to the package name. A null
     * manager or process list returns false, so the quota applies.
     */
    private boolean isMainProcess(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null) return false;
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos != null) {
            String mainProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}

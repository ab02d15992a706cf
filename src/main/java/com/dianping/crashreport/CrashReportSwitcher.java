/*
 * Decides whether a crash of a given type may be reported. isCounterSwitcherOn keeps a per-type
 * daily count in SharedPreferences, and isLogReportSwitcherOn asks LogReportSwitcher whether the
 * crash, jni or anr log type is enabled.
 */
package com.dianping.crashreport;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.logreportswitcher.LogReportSwitcher;

public class CrashReportSwitcher {

    private static final String JUE_CRASH_PREFERENCES = "crash_preferences";
    private static final String JNI_CRASH_PREFERENCES = "jni_crash_preferences";
    private static final String ANR_CRASH_PREFERENCES = "anr_crash_preferences";

    /**
     * Daily limits for types 1, 2 and 3; they apply only when not in debug mode.
     */
    private static int jueMaxCrashCount = 5;
    private static int jniMaxCrashCount = 5;
    private static int anrMaxCrashCount = 5;

    /**
     * 本地上传计数器，一天限上传五次
     */
    public static boolean isCounterSwitcherOn(int crashType, boolean debug, Application application) {
        String counterPreferences = "";
        int maxCount = 0;
        long mmOneDay = 60 * 60 * 24 * 1000;
        if (crashType == 1) {
            counterPreferences = JUE_CRASH_PREFERENCES;
            maxCount = jueMaxCrashCount;
        } else if (crashType == 2) {
            counterPreferences = JNI_CRASH_PREFERENCES;
            maxCount = jniMaxCrashCount;
        } else if (crashType == 3) {
            counterPreferences = ANR_CRASH_PREFERENCES;
            maxCount = anrMaxCrashCount;
        }
        SharedPreferences sharedPreferences = application.getSharedPreferences(counterPreferences, Context.MODE_PRIVATE);
        long curTime = System.currentTimeMillis();
        long baseReportTime = sharedPreferences.getLong("baseReportTime", 0);
        int reportCount = sharedPreferences.getInt("reportCount", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Within 86,400,000 ms of the stored window start, a non-debug call is refused once the
        // count reaches the limit, and otherwise the count grows. With a limit of 5, the sixth
        // call in the same day returns false, while debug calls keep counting past the limit.
        if (curTime - baseReportTime > 0 && curTime - baseReportTime < mmOneDay) {
            if (!debug && reportCount >= maxCount) {
                return false;
            } else {
                reportCount++;
                editor.putInt("reportCount", reportCount);
                editor.apply();
                return true;
            }
        } else {
            // Past a day, on the first call (stored start 0), or when the clock reads at or before
            // the stored start, a new window starts now, counts this call as 1 and allows it.
            editor.putLong("baseReportTime", curTime);
            editor.putInt("reportCount", 1);
            editor.apply();
        }
        return true;
    }

    /**
     * Types other than 1, 2 and 3 are always off.
     */
    public static boolean isLogReportSwitcherOn(int crashType) {
        if (crashType == 1) {
            return LogReportSwitcher.instance().isLogReport("crash");
        } else if (crashType == 2) {
            return LogReportSwitcher.instance().isLogReport("jni");
        } else if (crashType == 3) {
            return LogReportSwitcher.instance().isLogReport("anr");
        } else {
            return false;
        }
    }


}

/*
 * Rate-limits crash reports per crash type, using a SharedPreferences file named after the app.
 * Java, JNI and ANR crashes each keep a counter. All three share one window start time and are
 * reset together when that window expires.
 */
package com.dianping.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.snare.CrashAppInfo;
import com.meituan.snare.ReportStrategy;

public class CrashReportStrategy implements ReportStrategy {
    private static final String SP_PREFIX = "MerchantStrategy";
    private static final long TIME_ONE_DAY = 60 * 60 * 1000L;
    private static final int crashReportCount = 5;
    static {
        b.a("1bda58d8d34fd72a510761c83f0722ab");
    }

    private static final String PREF_JAVA_EXCEPTION_COUNT = "java_crash_report_count";
    private static final String PREF_JNI_EXCEPTION_COUNT = "jni_crash_report_count";
    private static final String PREF_ANR_EXCEPTION_COUNT = "anr_crash_report_count";

    @Override
    public synchronized boolean needReport(int anrve, Thread thread, Throwable throwable, @NonNull CrashAppInfo info) {
        SharedPreferences sp = info.getContext().getSharedPreferences(SP_PREFIX + "_" + info.getName(), Context.MODE_PRIVATE);
        String keySuffix = getPreferenceKey(anrve);

        // Crash types other than 1, 2 or 3 are never reported.
        if (TextUtils.isEmpty(keySuffix))
            return false;

        long nowMills = System.currentTimeMillis();
        long diffTime = nowMills - sp.getLong("baseCrashReportTime", 0);
        int count = sp.getInt(keySuffix, 0);

        SharedPreferences.Editor editor = sp.edit();

        // A missing base time (read as 0), a clock set back, or an expired window starts a new
        // window whose first report counts as 1.
        if (diffTime <= 0 || diffTime >= TIME_ONE_DAY) {
            editor.putLong("baseCrashReportTime", nowMills);
            editor.putInt(PREF_JAVA_EXCEPTION_COUNT, 0);
            editor.putInt(PREF_JNI_EXCEPTION_COUNT, 0);
            editor.putInt(PREF_ANR_EXCEPTION_COUNT, 0);
            editor.putInt(keySuffix, 1);
            // Reporting depends on the commit; a failed write suppresses the report.
            return editor.commit();
        }

        // At most 5 per type per window: with count 4 the report goes out and stores 5, and the
        // next one returns false.
        if (count >= crashReportCount)
            return false;

        editor.putInt(keySuffix, count + 1);
        return editor.commit();
    }

    private static String getPreferenceKey(int anrve) {
        switch (anrve) {
        case 1:
            return PREF_JAVA_EXCEPTION_COUNT;
        case 2:
            return PREF_JNI_EXCEPTION_COUNT;
        case 3:
            return PREF_ANR_EXCEPTION_COUNT;
        default:
            return null;
        }
    }
}

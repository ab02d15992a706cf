package com.meituan.android.common.statistics.report;

import android.content.Context;

import com.meituan.android.common.statistics.Statistics;

/**
 * Keeps the count of events written, so a restart goes on from where the last run stopped.
 */
public final class ReportStrategyController {

    private static final String STORE = "report_sdk_store";
    private static final String KEY_COUNTER = "event_counter";

    private ReportStrategyController() {
    }

    /** Saves the current event count in the SDK's preferences. */
    public static void saveCounterToCache(Context context) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit()
                .putLong(KEY_COUNTER, Statistics.getEventCount()).apply();
    }

    /** The event count saved last; 0 when none was. */
    public static long getCounterFromCache(Context context) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE).getLong(KEY_COUNTER, 0);
    }
}

package com.meituan.android.common.babel;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The app's log reporting entry: each record is a category, a message and its options. Records
 * are written to the device log under the category.
 */
public final class Babel {

    private Babel() {
    }

    /**
     * Records go straight to the device log, so there is nothing to set up.
     */
    public static void init(Context context) {
    }

    public static void log(String category, String message, Map<String, ?> options) {
        Log.i("babel-" + category, message + (options == null ? "" : " " + options));
    }

    /** A record meant to be reported at once; here it goes to the device log like the others. */
    public static void logRT(String category, String message, Map<String, ?> options) {
        log(category, message, options);
    }

    public static void logRT(String category, String message) {
        log(category, message, null);
    }

    /** A KiteFly record to report at once: under its category, its tag as the message, with its values. */
    public static void logRT(com.meituan.android.common.kitefly.Log log) {
        log(log.category, log.tag, log.optional);
    }
}

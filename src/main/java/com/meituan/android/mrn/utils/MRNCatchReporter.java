/*
 * Sends a throwable to the crash reporter's ExceptionReporter under the label "safeRun", and
 * discards anything the reporter itself throws, so report never throws.
 */
package com.meituan.android.mrn.utils;

import com.meituan.android.paladin.b;
import com.meituan.crashreporter.ExceptionReporter;

public class MRNCatchReporter {
    static {
        b.a("a315b932c4ba26d55ae51a97be87d1e8");
    }

    public static void report(Throwable throwable) {
        try {
            ExceptionReporter.report(throwable, 1, "safeRun", false);
        } catch (Throwable ignored) {
        }
    }
}

/*
 * Tracing hooks that are called around lifecycle callbacks and init sections. Every method body
 * here is empty, so each begin/end call from the dispatcher and the init classes returns at once
 * with no effect.
 */
package com.meituan.android.aurora;

import android.app.Application;
import android.content.Context;

public final class AuroraTrace {

    static {
        com.meituan.android.paladin.b.a("77cd2ec0e931cb12780cec058f9bc353");
    }

    public interface AuroraConfigurable {
    }

    public static void initialize(Context context, AuroraConfigurable config) {
    }

    static void start() {
    }

    static void stop() {
    }

    static void reset() {
    }

    static void beginSection(String name) {
    }

    static void endSection(String name) {
    }

    static void beginCallback(Application.ActivityLifecycleCallbacks callback, String tag) {
    }

    static void endCallback(Application.ActivityLifecycleCallbacks callback, String tag) {
    }
}

package com.meituan.android.mrn.common;

import android.content.Context;

/**
 * The application context MRN was launched with, for code that has no context of its own.
 */
public final class AppContextGetter {

    private static volatile Context sContext;

    private AppContextGetter() {
    }

    public static void setContext(Context context) {
        sContext = context != null && context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}

package com.dianping.nvtunnelkit.utils;

import android.content.Context;

/**
 * Keeps the application context for the tunnel kit.
 */
public class ContextUtils {

    private static volatile Context sContext;

    public static void init(Context context) {
        if (context != null && sContext == null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}

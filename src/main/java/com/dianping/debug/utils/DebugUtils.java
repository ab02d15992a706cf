/*
 * Turns debug mode on or off through the global Log and DSLog level fields, and starts or stops
 * DebugWindowService. isDebug takes its state from Log.LEVEL, so no separate flag is kept.
 */
package com.dianping.debug.utils;

import android.content.Intent;

import com.dianping.base.app.NovaApplication;
import com.dianping.debug.DebugWindowService;
import com.dianping.util.Log;
import com.dianping.utils.DSLog;
import com.meituan.android.paladin.b;

public class DebugUtils {
    static {
        b.a("82883fa260c327b63fab0a357f1b9829");
    }

    public static void openDebug() {
        Log.LEVEL = 2;
        DSLog.LEVEL = 2;
        try {
            // A failed startService is caught and printed, so the lowered log levels stay in
            // effect without the debug window.
            NovaApplication.instance().startService(new Intent(NovaApplication.instance(), DebugWindowService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeDebug() {
        Log.LEVEL = Integer.MAX_VALUE;
        DSLog.LEVEL = Integer.MAX_VALUE;
        NovaApplication.instance().stopService(new Intent(NovaApplication.instance(), DebugWindowService.class));
    }

    public static boolean isDebug() {
        // Only Integer.MAX_VALUE counts as off, so any other level set elsewhere reads as debug
        // mode.
        return Log.LEVEL < Integer.MAX_VALUE;
    }
}

/*
 * Switches a debug window on or off by starting or stopping DebugWindowService from the
 * application, and moves the Logger and Log thresholds together; the window counts as enabled
 * while Logger.minLevel is below Integer.MAX_VALUE.
 */
package com.dianping.debug.utils;

import android.content.Intent;

import com.dianping.base.app.NovaApplication;
import com.dianping.debug.DebugWindowService;
import com.dianping.util.Logger;
import com.dianping.utils.LogUtils3;

public class DebugWindowUtils {
    static {
        com.meituan.android.paladin.b.a("82883fa260c327b63fab0a357f1b9829");
    }

    public static void enableDebugWindow() {
        Logger.minLevel = 2;
        com.dianping.util.Log.LEVEL = 2;

        try {
            // If starting the service throws, the trace is printed and the lowered log levels
            // stay, so isDebugWindowEnabled still reports true.
            NovaApplication.instance().startService(new Intent(NovaApplication.instance(), DebugWindowService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void disableDebugWindow() {
        Logger.minLevel = Integer.MAX_VALUE;
        com.dianping.util.Log.LEVEL = Integer.MAX_VALUE;
        NovaApplication.instance().stopService(new Intent(NovaApplication.instance(), DebugWindowService.class));
    }
    public static boolean isDebugWindowEnabled(){
        return Logger.minLevel < Integer.MAX_VALUE;
    }
}

/*
 * Works out a short name for the running process through the log report switcher's CurrentProcess
 * helper. The name is cached in a volatile field with double-checked locking, so the lookup stops
 * once a name is found.
 */
package com.dianping.networklog;

import android.content.Context;
import android.text.TextUtils;

public class ProcessUtils {
    private static final Object lock;
    private static volatile String processName;

    static {
        com.meituan.android.paladin.b.a("8956059bf6ebc74ba9eb883c18b9a507");
        lock = new Object();
    }

    public static boolean isLogReportEnabled(Context context) {
        return com.dianping.logreportswitcher.utils.CurrentProcess.isMainProcess(context);
    }

    public static String getLogReportConfig(Context context) {
        return com.dianping.logreportswitcher.utils.CurrentProcess.getProcessName(context);
    }

    /**
     * The package name itself maps to main, and pkg:remote maps to remote. A name without a colon,
     * or null, leaves the cache null, so later calls look it up again.
     */
    static String getCurrentProcessName(Context context) {
        if (processName != null) {
            return processName;
        }
        synchronized (lock) {
            if (processName != null) {
                return processName;
            }
            String logReportConfig = getLogReportConfig(context);
            if (TextUtils.equals(logReportConfig, context.getApplicationInfo().packageName)) {
                processName = "main";
            } else if (logReportConfig != null) {
                // the part after the last ':' names a secondary process
                int lastIndexOf = logReportConfig.lastIndexOf(':');
                if (lastIndexOf >= 0) {
                    processName = logReportConfig.substring(lastIndexOf + 1);
                }
            }
            return processName;
        }
    }
}

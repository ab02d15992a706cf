/*
 * Writes monitoring messages to NetworkLog every time, and to logcat under the tag starman_monitor
 * only when debug is enabled in StarmanConfig.
 */
package com.dianping.starman.util;

import android.util.Log;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.networklog.NetworkLog;
import com.dianping.starman.StarmanConfig;
import com.meituan.android.paladin.PaladinResources;

public class MonitorLog {
    static {
        PaladinResources.record("691f1e94dccdaccff4d68144445cc0bc");
    }

    public static void log(final String log) {
        if (StarmanConfig.isDebugEnabled()) {
            Log.d("starman_monitor", log);
        }
        NetworkLog.write(log, 19);
    }

    public static void logSpendTime(Class cls, final String log, final long spendTime) {
        String message = log + " spend time: " + spendTime;
        if (StarmanConfig.isDebugEnabled()) {
            Log.d("starman_monitor", message);
        }
        NetworkLog.write(message, 19);
        // Durations strictly above 30,000 are also reported as TooLongTime errors against the
        // given class; exactly 30,000 is not.
        if (spendTime > 30 * 1000) {
            NovaCodeLog.e(cls, "TooLongTime", message);
        }
    }
}

/*
 * Static entry points that forward to NetworkLog and NetworkLogUtils. getServerTime reads the SNTP
 * clock, while getLocalTime reads the device clock.
 */
package com.dianping.networklog;

public class LogFacade {
    static {
        com.meituan.android.paladin.b.a("d8aa150eaef9eed268c68eb0714a9239");
    }

    public static long getServerTime() {
        return NetworkLogUtils.getServerTime();
    }

    @Deprecated
    public static void log(String str) {
        NetworkLog.log(str, 4);
    }

    /**
     * Always passes 1 and a null extra on to NetworkLog.logEvent.
     */
    public static void logEvent(String str, int i, long startTime, long endTime) {
        NetworkLog.logEvent(str, i, 1, null, startTime, endTime);
    }

    public static long getLocalTime() {
        return NetworkLogUtils.getLocalTime();
    }
}

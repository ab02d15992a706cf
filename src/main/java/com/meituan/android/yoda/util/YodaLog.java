/*
 * Debug-gated logging: messages go to logcat at ERROR priority under a "yoda_" prefixed tag, and
 * only after enableDebug() has been called.
 */
package com.meituan.android.yoda.util;

import android.util.Log;

public final class YodaLog {

    static {
        com.meituan.android.paladin.b.a("5b74abe129bbf0aaaaa46ef5fef92661");
    }

    /**
     * This flag is static and no method shown clears it, so enableDebug lasts for the rest of the
     * process.
     */
    private static boolean debugEnabled = false;

    // 开关，默认打开
    private static boolean enabled = true;

    public static void enableDebug() {
        debugEnabled = true;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void logError(String tag, String msg) {
        if (isDebugEnabled()) {
            Log.println(Log.ERROR, "yoda_" + tag, msg);
        }
    }

    public static void logWarning(String tag, String msg) {
        isDebugEnabled();
    }

    public static void logIfEnabled(String tag, String msg){
        if(!enabled){
            return;
        }
        if (isDebugEnabled()) {
            Log.println(Log.ERROR, "yoda_" + tag, msg);
        }
    }
}

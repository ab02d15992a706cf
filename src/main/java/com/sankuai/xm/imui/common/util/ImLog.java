/*
 * Static wrappers that forward IM UI log calls to Logger under the fixed tag "imui", so callers
 * never supply a tag; the message and its varargs are passed through unchanged.
 */
package com.sankuai.xm.imui.common.util;

import com.meituan.android.paladin.b;
import com.sankuai.xm.log.Logger;

public class ImLog {
    static {
        b.a("76ebf0bf489bee5c15c7d4c3344a696f");
    }

    public static void logVerbose(String message, Object... args) {
        Logger.verbose("imui", message, args);
    }

    public static void logDebug(String message, Object... args) {
        Logger.debug("imui", message, args);
    }

    public static void logInfo(String message, Object... args) {
        Logger.info("imui", message, args);
    }

    public static void logWarn(String message, Object... args) {
        Logger.warn("imui", message, args);
    }

    public static void logError(String message, Object... args) {
        Logger.error("imui", message, args);
    }

    /**
     * Logs only the throwable; the overload below also takes a formatted message.
     */
    public static void logThrowable(Throwable t) {
        Logger.exception("imui", t);
    }

    public static void logThrowable(Throwable t, String message, Object... args) {
        Logger.exception("imui", t, message, args);
    }

}

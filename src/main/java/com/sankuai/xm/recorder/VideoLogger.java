/*
 * Static wrappers that send messages at four levels to Logger under one shared tag, passing format
 * arguments through unchanged.
 */
package com.sankuai.xm.recorder;

import com.sankuai.xm.log.Logger;

public class VideoLogger {
    static {
        com.meituan.android.paladin.b.a("d45ccbac0fec19a3f50ae8c385855f4d");
    }
    /**
     * Package-private and not final, so code in this package can reassign it for all later calls.
     */
    static String tag = "VideoLog";

    public static void logVerbose(String msg, Object... objs) {
        Logger.verbose(tag, msg, objs);
    }

    public static void logDebug(String msg, Object... objs) {
        Logger.debug(tag, msg, objs);
    }

    public static void logInfo(String msg, Object... objs) {
        Logger.info(tag, msg, objs);
    }

    public static void logError(String msg, Object... objs) {
        Logger.error(tag, msg, objs);
    }
}

package com.sankuai.xm.base.util;

import com.sankuai.xm.log.Logger;

/**
 * The legacy SDK's log calls; init names the folder the log file goes to.
 */
public class MLog {
    public static void init(String logPath) {
        Logger.setLogDir(logPath);
    }

    public static void v(Object tag, String msg, Object... args) {
        Logger.verbose(tag, msg, args);
    }

    public static void d(Object tag, String msg, Object... args) {
        Logger.debug(tag, msg, args);
    }

    public static void i(Object tag, String msg, Object... args) {
        Logger.info(tag, msg, args);
    }

    public static void w(Object tag, String msg, Object... args) {
        Logger.warn(tag, msg, args);
    }

    public static void e(Object tag, String msg, Object... args) {
        Logger.error(tag, msg, args);
    }
}

/*
 * Static wrappers that pass a format string and arguments to Logger under the fixed "network" tag,
 * so every class in this package logs to one category.
 */
package com.sankuai.xm.network;

import com.sankuai.xm.log.Logger;

public class NetworkLog {
    static {
        com.meituan.android.paladin.b.a("5e7e9e0d2c354cbca6ecbafeb82c3b7e");
    }

    public static void debug(String format, Object... args) {
        Logger.debug("network", format, args);
    }

    public static void info(String format, Object... args) {
        Logger.info("network", format, args);
    }

    public static void error(String format, Object... args) {
        Logger.error("network", format, args);
    }
}

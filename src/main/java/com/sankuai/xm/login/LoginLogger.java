/*
 * Static helpers that send login-module logs to the LogManager singleton under the "login" tag.
 * AppStateMonitor and LoginClient use it.
 */
package com.sankuai.xm.login;

import com.sankuai.xm.log.LogManager;

public class LoginLogger {
    static {
        com.meituan.android.paladin.b.a("d4e6bf88673d0eba97026736b50a78be");
    }

    public static void logException(Throwable throwable) {
        LogManager.getInstance().exception("login", throwable);
    }

    public static void logInfo(String msg) {
        LogManager.getInstance().info("login", msg);
    }

    public static void logError(String msg) {
        LogManager.getInstance().error("login", msg);
    }
}

package com.sankuai.xm.log;

/**
 * Instance-style access to Logger, for the login module's log calls.
 */
public class LogManager {
    private static final LogManager INSTANCE = new LogManager();

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public void info(String tag, String msg) {
        Logger.info(tag, msg);
    }

    public void error(String tag, String msg) {
        Logger.error(tag, msg);
    }

    public void exception(String tag, Throwable t) {
        Logger.exception(tag, t);
    }
}

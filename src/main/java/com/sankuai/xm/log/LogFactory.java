/*
 * Adapts the extend Logger interface to the static Logger methods through one shared instance,
 * with one forwarding call for each level and form.
 */
package com.sankuai.xm.log;

/**
 * The default logger handed to ExtendManager: it writes through Logger.
 */
public class LogFactory implements com.sankuai.xm.extend.Logger {
    private static final LogFactory INSTANCE = new LogFactory();

    public static LogFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public void debug(Object tag, String message, Object... args) {
        Logger.debug(tag, message, args);
    }

    @Override
    public void info(Object tag, String message, Object... args) {
        Logger.info(tag, message, args);
    }

    @Override
    public void warning(Object tag, String message, Object... args) {
        // The interface's warning level maps onto Logger.warn.
        Logger.warn(tag, message, args);
    }

    @Override
    public void error(Object tag, String message, Object... args) {
        Logger.error(tag, message, args);
    }

    @Override
    public void error(Object tag, Throwable ex) {
        // With no message, Logger.exception logs an empty message followed by the stack trace.
        Logger.exception(tag, ex);
    }

    @Override
    public void error(Object tag, Throwable ex, String message, Object... args) {
        // The arguments go through Logger's String.format, so a pattern that does not match them
        // is logged unformatted.
        Logger.exception(tag, ex, message, args);
    }
}

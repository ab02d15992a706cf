/*
 * Four levels, each taking a tag of any type, a message and variable arguments; error also accepts
 * a Throwable, with or without a message.
 */
package com.sankuai.xm.extend;

/**
 * The logger an ExtendProvider supplies; LoggerWrapper forwards to it.
 */
public interface Logger {
    void debug(Object tag, String message, Object... args);

    void info(Object tag, String message, Object... args);

    void warning(Object tag, String message, Object... args);

    void error(Object tag, String message, Object... args);

    void error(Object tag, Throwable ex);

    void error(Object tag, Throwable ex, String message, Object... args);
}

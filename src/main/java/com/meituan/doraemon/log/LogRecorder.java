package com.meituan.doraemon.log;

/**
 * The log text that LogFloatingService shows in its overlay. Written from its one caller: the
 * overlay reads the recorded text and its clear button empties it.
 */
public class LogRecorder {

    private static final LogRecorder INSTANCE = new LogRecorder();

    private final StringBuilder logs = new StringBuilder();

    private LogRecorder() {
    }

    public static LogRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized String getLogs() {
        return logs.toString();
    }

    public synchronized void clear() {
        logs.setLength(0);
    }
}

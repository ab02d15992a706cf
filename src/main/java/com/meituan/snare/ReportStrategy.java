package com.meituan.snare;

/**
 * A crash-report strategy: asked before each report whether it goes out. The kind is 1 for a Java
 * crash, 2 for a native (JNI) crash and 3 for an ANR; info names the reporting app and its context.
 */
public interface ReportStrategy {
    boolean needReport(int kind, Thread thread, Throwable throwable, CrashAppInfo info);
}

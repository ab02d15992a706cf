/*
 * A process-wide timer held in one static field. lap() returns milliseconds since the last start
 * or lap and resets the mark; before any start(), it measures from zero.
 */
package com.meituan.android.yoda.util;

public class Stopwatch {
    static {
        com.meituan.android.paladin.b.a("56b594dd38d06a137d80de14caa0a9a2");
    }

    private static long lastTimestamp;

    public static long start() {
        lastTimestamp = System.currentTimeMillis();
        return lastTimestamp;
    }

    public static long lap() {
        long lapTime = System.currentTimeMillis() - lastTimestamp;
        lastTimestamp = System.currentTimeMillis();
        return lapTime;
    }
}

package com.meituan.snare;

/**
 * What the crash catcher calls back into the app with.
 */
public interface SnareCallback {
}

package com.meituan.android.common.badge;

/**
 * One extra item of the app's own that a badge carries: its key and its value.
 */
public interface CustomizedProvider {
    String key();

    String value();
}

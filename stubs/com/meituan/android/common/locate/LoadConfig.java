package com.meituan.android.common.locate;

/**
 * Stand-in for the maker's location SDK (absent here): the settings of one location request
 * ("locationTimeout" in milliseconds, ...), as text by key.
 */
public interface LoadConfig {
    void set(String key, String value);

    String get(String key);
}

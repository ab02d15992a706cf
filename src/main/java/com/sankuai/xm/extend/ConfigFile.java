/*
 * Each getter takes a default value beside its key; put is overloaded for string, int and long
 * values.
 */
package com.sankuai.xm.extend;

/**
 * Persistent key-value settings an ExtendProvider supplies.
 */
public interface ConfigFile {
    String getString(String key, String defVal);

    int getInt(String key, int defVal);

    long getLong(String key, long defVal);

    void put(String key, String val);

    void put(String key, int val);

    void put(String key, long val);

    void remove(String key);
}

package com.dianping.agentsdk.framework;

/**
 * Something values can be put into under a key (a page's white board).
 */
public interface KeyValueStore {
    void put(String key, Object value);
}

/*
 * Callback told of a changed config entry, with its key and both values.
 */
package com.dianping.configservice;

public interface ConfigChangeListener {
    void onConfigChange(String key, Object oldValue, Object newValue);
}

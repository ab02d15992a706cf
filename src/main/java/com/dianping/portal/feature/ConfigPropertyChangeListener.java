package com.dianping.portal.feature;

/**
 * Told the new value of a config property it registered for through
 * ConfigPropertyProviderInterface.registerConfigProperty.
 */
public interface ConfigPropertyChangeListener {
    void onChange(String value);
}

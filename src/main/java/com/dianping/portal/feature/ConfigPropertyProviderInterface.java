/*
 * Declares a source of named configuration values: a property string read by name,
 * PropertyHolderInterface holders fetched or set by holder name, and change listeners added and
 * removed per property name.
 */
package com.dianping.portal.feature;

public interface ConfigPropertyProviderInterface {

    public String getConfigProperty(String propertyName);

    public PropertyHolderInterface getConfigPropertyHolder(String holderName);

    public boolean setPropertyHolderInterface(String holderName, PropertyHolderInterface propertyHolderInterface);

    public void registerConfigProperty(String propertyName, ConfigPropertyChangeListener configPropertyChangeListener);

    void unRegisterConfigProperty(String propertyName, ConfigPropertyChangeListener configPropertyChangeListener);


}

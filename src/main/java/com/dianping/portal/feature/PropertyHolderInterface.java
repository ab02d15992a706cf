/*
 * Receives new configuration data as a JSON string; ConfigPropertyProviderInterface gets and sets
 * these holders by name.
 */
package com.dianping.portal.feature;

public interface PropertyHolderInterface {

    public void notifyConfigDataChange(String newJsonString);
}

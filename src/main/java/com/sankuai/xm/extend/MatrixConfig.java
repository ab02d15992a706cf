/*
 * Looks up a configuration value as a string by key.
 */
package com.sankuai.xm.extend;

public interface MatrixConfig {

    String getConfig(String key);

}

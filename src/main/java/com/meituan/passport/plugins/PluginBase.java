package com.meituan.passport.plugins;

/**
 * A plugin the host hands to passport.
 */
public interface PluginBase {
}

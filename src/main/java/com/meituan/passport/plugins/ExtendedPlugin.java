/*
 * Marker interface that extends PluginBase and declares no methods of its own.
 */
package com.meituan.passport.plugins;

public interface ExtendedPlugin extends PluginBase {

}

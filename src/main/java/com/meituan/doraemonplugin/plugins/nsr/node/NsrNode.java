/*
 * Marker interface with no methods; ArrayNode and ConfigNode implement it.
 */
package com.meituan.doraemonplugin.plugins.nsr.node;

public interface NsrNode {
}

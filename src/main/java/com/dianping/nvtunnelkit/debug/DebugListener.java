/*
 * Marker type with no methods; DebugManager holds registered instances through weak references.
 */
package com.dianping.nvtunnelkit.debug;

public interface DebugListener {
}

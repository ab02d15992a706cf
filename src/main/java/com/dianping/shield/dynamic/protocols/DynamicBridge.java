package com.dianping.shield.dynamic.protocols;

/**
 * The script bridge that a module hands its cells, through which their events reach the module's
 * script.
 */
public interface DynamicBridge {
}

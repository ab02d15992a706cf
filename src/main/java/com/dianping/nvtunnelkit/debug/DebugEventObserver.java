/*
 * Debug event observer: accept decides whether an event applies, and onDebugEventReceived handles
 * one.
 */
package com.dianping.nvtunnelkit.debug;

public interface DebugEventObserver {

    public boolean accept(final DebugEvent event);

    public void onDebugEventReceived(final DebugEvent event);

}

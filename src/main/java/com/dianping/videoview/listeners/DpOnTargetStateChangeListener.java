package com.dianping.videoview.listeners;

/**
 * Callback invoked when the player's target state changes.
 */
public interface DpOnTargetStateChangeListener {
    void onTargetStateChange(int state);
}

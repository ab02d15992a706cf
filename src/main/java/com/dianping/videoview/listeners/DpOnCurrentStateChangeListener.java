package com.dianping.videoview.listeners;

/**
 * Callback invoked when the player's current state changes.
 */
public interface DpOnCurrentStateChangeListener {
    void onCurrentStateChange(int state);
}

package com.dianping.videoview.listeners;

/**
 * Callback invoked for player info events (render start, buffering, rotation).
 */
public interface DpOnInfoListener {
    boolean onInfo(int what, int extra);
}

package com.dianping.videoview.listeners;

/**
 * Callback invoked when the player has prepared the video.
 */
public interface DpOnPreparedListener {
    void onPrepared();
}

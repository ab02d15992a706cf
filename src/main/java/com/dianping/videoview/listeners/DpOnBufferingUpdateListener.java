package com.dianping.videoview.listeners;

/**
 * Callback invoked with the buffered percentage of the video.
 */
public interface DpOnBufferingUpdateListener {
    void onBufferingUpdate(int percent);
}

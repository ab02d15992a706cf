package com.dianping.videoview.listeners;

/**
 * Callback invoked when playback reaches the end.
 */
public interface DpOnCompletionListener {
    void onCompletion();
}

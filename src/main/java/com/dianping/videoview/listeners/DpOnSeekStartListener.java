/*
 * Single-method callback interface that signals the start of a seek.
 */
package com.dianping.videoview.listeners;

public interface DpOnSeekStartListener {
    void onSeekStart();
}

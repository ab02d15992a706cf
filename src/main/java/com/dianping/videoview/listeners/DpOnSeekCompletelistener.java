/*
 * Single-method callback interface that signals completion of a seek.
 */
package com.dianping.videoview.listeners;

public interface DpOnSeekCompletelistener {
    void onSeekComplete();
}

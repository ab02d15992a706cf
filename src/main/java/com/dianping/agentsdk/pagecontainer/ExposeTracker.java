package com.dianping.agentsdk.pagecontainer;

/**
 * Tracks the exposure of the views it is given.
 */
public interface ExposeTracker {
    void addTrackInfo(ViewTrackInfo trackInfo);
}

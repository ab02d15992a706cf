package com.dianping.locationservice;

import com.dianping.archive.DPObject;

/**
 * The location manager: runs the locate, holds the latest location and its city, and tells its
 * listeners of every change of state.
 */
public interface OverlayManager {

    /** 0 initial, 1 locating, 2 coordinate received, 3 located, -1 failed. */
    int getState();

    boolean hasLocation();

    DPObject getLocation();

    DPObject getCity();

    /** Locates, reusing a location of the last 30 seconds. */
    boolean refresh();

    /** Stops a running locate and goes back to the initial state. */
    void reset();

    /** Locates now, whatever was located before. */
    boolean locateNow();

    void addListener(AnimationConverter listener);

    void removeListener(AnimationConverter listener);
}

package com.dianping.picassocontroller.jse;

/**
 * Told of the first use of the JS engines: the init state then (0 not started, 1 starting,
 * 2 ready) and the time.
 */
public interface StatsCallback {

    void onFirstAccess(int initState, long time);
}

package com.meituan.android.common.locate.megrez.library;

import android.location.Location;

/**
 * How an inertial update request runs: auto mode (the engine picks its own start), how often it
 * calls back, and where dead reckoning starts.
 */
public class RequestConfig {
    private boolean autoMode;
    private long callbackInterval;
    private StartLocation startLocation;

    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    public void setCallbackInterval(long callbackInterval) {
        this.callbackInterval = callbackInterval;
    }

    public void setStartLocation(StartLocation startLocation) {
        this.startLocation = startLocation;
    }

    /** The start: a fix, the heading there (-180..180), the start's energy and the heading's accuracy. */
    public static class StartLocation {
        public final Location location;
        public final double heading;
        public final double energy;
        public final double headingAccuracy;

        public StartLocation(Location location, double heading, double energy, double headingAccuracy) {
            this.location = location;
            this.heading = heading;
            this.energy = energy;
            this.headingAccuracy = headingAccuracy;
        }
    }
}

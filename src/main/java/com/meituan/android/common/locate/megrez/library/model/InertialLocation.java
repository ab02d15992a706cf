package com.meituan.android.common.locate.megrez.library.model;

/** One result of the inertial engine: the device's heading (-180..180, 0 north). */
public class InertialLocation {
    private final double heading;

    public InertialLocation(double heading) {
        this.heading = heading;
    }

    public double getHeading() {
        return heading;
    }
}

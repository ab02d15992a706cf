package com.meituan.android.common.locate;

import android.location.Location;

/**
 * A fix as a loader's strategy judges it: the location, whether it came from the cache, and when
 * it was got (elapsedRealtime).
 */
public class LocationInfo {

    public Location location;
    public boolean isCachedLocation;
    public long locationGotTime;

    public LocationInfo(Location location, boolean isCachedLocation, long locationGotTime) {
        this.location = location;
        this.isCachedLocation = isCachedLocation;
        this.locationGotTime = locationGotTime;
    }
}

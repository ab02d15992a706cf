package com.meituan.android.common.locate;

import android.location.Location;

/**
 * A fix of the SDK's own locator as a loader's strategy judges it: the location, whether it came
 * from the cache, and when it was got (elapsedRealtime).
 */
public class MtLocationInfo {

    public Location location;
    public boolean isCachedLocation;
    public long locationGotTime;

    public MtLocationInfo(Location location, boolean isCachedLocation, long locationGotTime) {
        this.location = location;
        this.isCachedLocation = isCachedLocation;
        this.locationGotTime = locationGotTime;
    }
}

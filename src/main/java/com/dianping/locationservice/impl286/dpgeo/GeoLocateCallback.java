package com.dianping.locationservice.impl286.dpgeo;

import android.location.Location;

import com.dianping.archive.DPObject;

/**
 * Hears a locate: the device's coordinate first, then the location it was turned into, or the
 * failure.
 */
public interface GeoLocateCallback {
    void onLocationReceived(Location location);

    void setLocation(DPObject location);

    void onLocateFailed();
}

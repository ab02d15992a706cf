package com.dianping.locationservice;

/**
 * Hears each change of the location service's state or location.
 */
public interface LocationListener {
    void onLocationChanged(LocationService locationService);
}

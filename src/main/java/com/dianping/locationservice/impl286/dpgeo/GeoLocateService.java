package com.dianping.locationservice.impl286.dpgeo;

/**
 * Locates the device and turns its coordinate into a location with its city, for one callback.
 */
public interface GeoLocateService {
    void setCallback(GeoLocateCallback callback);

    /** Starts a locate; the token names the caller's locate round. */
    void locate(long token);

    void stop();
}

/*
 * Contract for requesting geo parameters and for adding or removing GeoListener instances.
 */
package com.dianping.serviceimpl.location.impl284.geo;

public interface GeoService {
    void requestGeoParams();

    boolean addListener(GeoListener listener);

    boolean removeListener(GeoListener listener);
}

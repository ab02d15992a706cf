package com.meituan.android.common.locate;

import android.location.Location;

/**
 * Stand-in for the maker's location SDK (absent here): its reverse geocoding asks the maker's map
 * server, which does not exist here, so every request answers "no service" (error code -1, city
 * id -1), and callers keep the city they already have.
 */
public class GeoCoderImplRetrofit implements GeoCoder {
    public static final int ERROR_NO_SERVICE = -1;

    @Override
    public AddressResult getAddress(Location location) {
        return new AddressResult(ERROR_NO_SERVICE, -1);
    }
}

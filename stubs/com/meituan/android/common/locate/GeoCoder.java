package com.meituan.android.common.locate;

import android.location.Location;

/**
 * Stand-in for the maker's location SDK (absent here): turns a position into its address.
 */
public interface GeoCoder {
    AddressResult getAddress(Location location) throws Exception;
}

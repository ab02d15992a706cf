package com.meituan.android.common.locate;

import android.location.Location;

/**
 * A position as the location SDK hands it out: a Location (its provider names the coordinate
 * system, such as "mars") with the SDK's status code (0: a good fix).
 */
public class MtLocation extends Location {

    private final int statusCode;

    public MtLocation(String provider, int statusCode) {
        super(provider);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

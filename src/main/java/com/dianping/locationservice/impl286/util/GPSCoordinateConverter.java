/*
 * Converts an Android Location into GPSCoordinate values in two ways: one uses coordinates stored
 * in its extras, the other its own latitude and longitude. Both keep the accuracy, time and
 * provider.
 */
package com.dianping.locationservice.impl286.util;

import android.location.Location;
import android.os.Bundle;

import com.dianping.model.GPSCoordinate;
import com.meituan.android.paladin.PaladinResources;

public class GPSCoordinateConverter {

    static {
        PaladinResources.register("4114ed605c209da70afa4f20385d08f4");
    }

    public static GPSCoordinate fromExtras(Location location) {
        if(location == null) {
            return null;
        }

        Bundle bundle = location.getExtras();
        if (bundle == null)
            return null;

        // Under Bundle.getDouble, a missing "gpslat" or "gpslng" key reads as 0.0; accuracy is
        // truncated, so 12.7 m becomes 12.
        return new GPSCoordinate(bundle.getDouble("gpslat"), bundle.getDouble("gpslng"),
                (int) location.getAccuracy(), location.getTime(), location.getProvider());
    }

    public static GPSCoordinate fromLocation(Location location) {
        if(location == null) {
            return null;
        }

        // Like fromExtras, this returns null when there is no extras bundle, even though the
        // coordinate itself comes from the location.
        Bundle bundle = location.getExtras();
        if (bundle == null)
            return null;

        return new GPSCoordinate(location.getLatitude() ,location.getLongitude(),
                (int) location.getAccuracy(), location.getTime(), location.getProvider());
    }
}

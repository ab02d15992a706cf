package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.location.Location;

/**
 * Gives the map the device's location: activate hands over the listener that takes each new
 * location, deactivate ends the updates.
 */
public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}

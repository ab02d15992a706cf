/*
 * Callback that receives each location result, which may be null, delivered by MCLocationManager.
 */
package com.meituan.doraemon.location;

import android.location.Location;

public interface ILocationListener {
    void onChange(Location location);
}

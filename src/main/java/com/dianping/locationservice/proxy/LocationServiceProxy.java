/*
 * Adapts the location manager to the LocationService interface: queries and control calls forward
 * to the manager, with start doing the same as refresh and stop resetting it. The proxy registers
 * itself as the manager's listener in its constructor and fans each manager change out to its own
 * listeners, passing itself as the source.
 */
package com.dianping.locationservice.proxy;

import android.content.Context;

import com.dianping.archive.DPObject;
import com.dianping.locationservice.AnimationConverter;
import com.dianping.locationservice.LocationListener;
import com.dianping.locationservice.LocationService;
import com.dianping.locationservice.OverlayManager;
import com.dianping.locationservice.impl286.main.DPLocationManager;
import com.dianping.model.GPSCoordinate;

import java.util.ArrayList;

/**
 * The "location" service of the app: the location service the screens use, run by the location
 * manager; each change of the manager reaches the service's listeners.
 */
public class LocationServiceProxy implements LocationService, AnimationConverter {

    private final DPLocationManager manager;
    /**
     * Guarded by this object's lock in addListener, removeListener and the snapshot taken in
     * onLocationChanged.
     */
    private final ArrayList<LocationListener> listeners = new ArrayList<LocationListener>();

    public LocationServiceProxy(Context context) {
        manager = new DPLocationManager();
        // From construction on, every manager change reaches onLocationChanged.
        manager.addListener(this);
    }

    @Override
    public int status() {
        return manager.getState();
    }

    @Override
    public boolean hasLocation() {
        return manager.hasLocation();
    }

    @Override
    public DPObject location() {
        return manager.getLocation();
    }

    @Override
    public DPObject city() {
        return manager.getCity();
    }

    @Override
    public GPSCoordinate realCoordinate() {
        DPObject location = manager.getLocation();
        if (location == null) {
            return null;
        }
        // Built from the location's Lat and Lng with accuracy 0, the current time and the source
        // "dp"; it is null before the first location.
        return new GPSCoordinate(location.getDouble("Lat"), location.getDouble("Lng"), 0, System.currentTimeMillis(), "dp");
    }

    @Override
    public boolean refresh() {
        return manager.refresh();
    }

    @Override
    public boolean start() {
        // Starting runs the same refresh, so a location of the last 30 seconds may be reused.
        return manager.refresh();
    }

    @Override
    public void stop() {
        manager.reset();
    }

    @Override
    public synchronized void addListener(LocationListener listener) {
        // Null listeners and duplicates are ignored, so each listener is called once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void removeListener(LocationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onLocationChanged(OverlayManager source) {
        ArrayList<LocationListener> copy;
        synchronized (this) {
            // Listeners are copied under the lock and called outside it, so a listener can add or
            // remove listeners during a callback without breaking the loop.
            copy = new ArrayList<LocationListener>(listeners);
        }
        for (LocationListener l : copy) {
            l.onLocationChanged(this);
        }
    }
}

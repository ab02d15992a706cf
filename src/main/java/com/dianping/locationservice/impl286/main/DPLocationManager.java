/*
 * Tracks one device location request as a small state machine and sends each change to registered
 * listeners. locate chooses between a cached result under 30 seconds old, a permission request, or
 * a call to geoService. The service reports back through onLocationReceived, setLocation or
 * onLocateFailed, and each of these updates state and notifies every listener. cachedObject and
 * fetchTime together form the short-lived cache. permissionRequested limits the automatic
 * permission prompt to the first non-forced attempt, until invalidate clears it.
 */
package com.dianping.locationservice.impl286.main;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.locationservice.AnimationConverter;
import com.dianping.locationservice.OverlayManager;
import com.dianping.locationservice.impl286.dpgeo.DPGeoServiceImpl;
import com.dianping.locationservice.impl286.dpgeo.GeoLocateCallback;
import com.dianping.locationservice.impl286.dpgeo.GeoLocateService;
import com.dianping.locationservice.impl286.monitor.LocationMonitor;
import com.dianping.locationservice.impl286.util.GPSCoordinateConverter;
import com.dianping.model.GPSCoordinate;
import com.dianping.util.PermissionCallbacks;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;

public class DPLocationManager implements OverlayManager, GeoLocateCallback {

    /**
     * Listeners are notified in insertion order on every state change; one added twice is called
     * twice, and removeListener drops only its first occurrence.
     */
    private final ArrayList<AnimationConverter> listeners = new ArrayList();
    private long locateToken;
    private boolean permissionRequested = false;
    private boolean expirable = false;
    /**
     * Set by setLocation and reset to 0 by locateNow and invalidate, which makes the cache window
     * check in locate fail.
     */
    private long fetchTime;
    private DPObject locationObject;
    private DPObject cachedObject;
    // 0: initial, 1: locating, 2: coordinate received, 3: located, -1: failed
    private int state = 0;
    private final GeoLocateService geoService = DPGeoServiceImpl.getInstance();
    private GPSCoordinate extraCoordinate;
    private GPSCoordinate rawCoordinate;

    static {
        PaladinResources.register("3c9a734b566543f3a74c0500be71daa8");
    }

    public DPLocationManager() {
        // Registers this manager with geoService so that coordinate, located and failed results
        // come back through the callback methods below.
        geoService.setCallback(this);
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean hasLocation() {
        return locationObject != null;
    }

    @Override
    public DPObject getLocation() {
        // Resets state to 0 only when expirable is set, at least 30000 ms have passed since
        // fetchTime, and the last result was a success (state 3); the stored location is still
        // returned either way.
        boolean isExpired = System.currentTimeMillis() - fetchTime >= 30000L;
        boolean isPreviousTimeout = state == 3;
        if (expirable && isExpired && isPreviousTimeout) {
            state = 0;
        }
        return locationObject;
    }

    @Override
    public DPObject getCity() {
        if (!hasLocation())
            return null;
        return locationObject.getObject("City");
    }

    @Override
    public boolean refresh() {
        // Clears the token before a non-forced locate, so a valid cached result can still be
        // returned instead of starting a new request.
        locateToken = 0L;
        return locate(false);
    }

    @Override
    public void reset() {
        geoService.stop();
        state = 0;
    }

    @Override
    public boolean locateNow() {
        // Zeroing fetchTime and cachedObject defeats the cache, and reset puts state back to 0 so
        // the state 1 guard in locate cannot reject this forced call.
        fetchTime = 0L;
        cachedObject = null;
        reset();

        return locate(true);
    }

    public void invalidate() {
        fetchTime = 0L;
        cachedObject = null;
        reset();

        // Also lets the next non-forced locate prompt for permission again.
        permissionRequested = false;
    }

    private boolean locate(boolean forceLocate) {
        expirable = false;
        long now = System.currentTimeMillis();
        // a cached location stays valid for 30 seconds unless a fresh one is forced
        if (!forceLocate && cachedObject != null && fetchTime < now && fetchTime > now - 30000L) {
            locationObject = cachedObject;
            state = 3;
            notifyListeners();
            return true;
        }
        // While a request is already in progress, repeated calls return false without notifying
        // anyone.
        if (state == 1) {
            return false;
        }

        // 检查定位权限
        if (!hasLocationPermission()) {
            // Without permission, the first attempt or any forced one asks the user. Later
            // attempts still try geoService on Wi-Fi and otherwise fail at once with report code
            // 101.
            if (!permissionRequested || forceLocate) {
                permissionRequested = true;
                requestPermission();
            } else if (isWifiConnected()) {
                geoService.locate(locateToken);
            } else {
                state = -1;
                notifyListeners();
                LocationMonitor.reportLocate(101, 0, "");
                return true;
            }
        } else {
            geoService.locate(locateToken);
        }

        // After a permission request, state becomes 1 before any location call is made; that call
        // happens later, inside the permission callback.
        state = 1;
        notifyListeners();
        return true;
    }

    /**
     * Both fine and coarse location must be granted; either one alone counts as no permission.
     */
    public static synchronized boolean hasLocationPermission() {
        boolean fineLocationEnabled = PermissionCallbacks.hasPermission(DPApplication.instance(), Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarseLocationEnabled = PermissionCallbacks.hasPermission(DPApplication.instance(), Manifest.permission.ACCESS_COARSE_LOCATION);
        return fineLocationEnabled && coarseLocationEnabled;
    }

    private void requestPermission() {

        PermissionCallbacks.getInstance().requestPermissions(DPApplication.instance(), 323, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new String[]{DPApplication.instance().getString(R.string.rationale_location), ""},
                new PermissionCallbacks.PermissionCheckCallback() {
                    @Override
                    public void onPermissionCheckCallback(int requestCode, String permissions[], int[] grantResults) {
                        // Index 0 is coarse and index 1 is fine, matching the request order. Only
                        // when both are denied and the device is off Wi-Fi does this fail;
                        // otherwise locating goes ahead.
                        if (grantResults[0] != PERMISSION_GRANTED && grantResults[1] != PERMISSION_GRANTED) {
                            // 如果当前网络不是wifi，那么用户拒绝定位权限后，做失败处理。
                            if (!isWifiConnected()) {
                                onLocateFailed();

                                LocationMonitor.reportLocate(101, 0, "");
                                return;
                            }
                        }
                        geoService.locate(locateToken);
                    }
                }
        );
    }

    private boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) DPApplication.instance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns false when there is no active network, as well as on mobile or any other
        // connection type.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public void addListener(AnimationConverter listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(AnimationConverter listener) {
        listeners.remove(listener);
    }

    @Override
    public void onLocationReceived(Location location) {
        // Keeps both the extras-based coordinate and the plain one; each is null when the location
        // has no extras bundle.
        extraCoordinate = GPSCoordinateConverter.fromExtras(location);
        rawCoordinate = GPSCoordinateConverter.fromLocation(location);

        state = 2;
        notifyListeners();
    }

    @Override
    public void setLocation(DPObject locationObject) {
        this.locationObject = locationObject;
        cachedObject = this.locationObject;
        // Starting the 30-second cache window here is what lets later non-forced locate calls
        // reuse this object.
        fetchTime = System.currentTimeMillis();

        state = 3;
        notifyListeners();
    }

    @Override
    public void onLocateFailed() {
        state = -1;
        notifyListeners();
    }

    private void notifyListeners() {
        // Listeners run synchronously on the calling thread; adding or removing a listener from
        // inside onLocationChanged would make this for-each loop throw
        // ConcurrentModificationException.
        for (AnimationConverter listener : listeners) {
            listener.onLocationChanged(this);
        }
    }
}

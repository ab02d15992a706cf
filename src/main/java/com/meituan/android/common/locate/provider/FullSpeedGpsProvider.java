/*
 * Supplies raw GPS fixes to a FullSpeedLocator and turns them into MtLocation results. require
 * registers a listener with the system LocationManager, and that listener forwards every fix to
 * the shared LocationEventHub. The locator side then calls build, which keeps only GPS-provider
 * fixes, caches the raw fix, and converts the coordinates with LocationUtils.gps2Mars. build packs
 * both the converted and the original values into the result. release unregisters the same
 * listener instance that require registered.
 */
package com.meituan.android.common.locate.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.locator.FullSpeedLocator;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.paladin.b;

public class FullSpeedGpsProvider implements FullSpeedLocator.MtLocationBuilder<Location>, FullSpeedProvider {
    private LocationManager mLocationMgr;
    private FullSpeedLocator.LocationEventHub mLocationHub;

    static {
        b.a("ac90e04fa92a9dc9e63fa5907b03be1f");
    }

    /**
     * A null context is rejected at once. A null hub is accepted, and the listener then drops
     * every fix.
     */
    public FullSpeedGpsProvider(Context ctx, FullSpeedLocator.LocationEventHub hub) {
        if (ctx != null) {
            mLocationHub = hub;
            mLocationMgr = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        } else {
            throw new IllegalArgumentException("context cannot be null");
        }

    }

    private LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {
            if (mLocationHub != null) {
                // Runs on the FakeMainThread looper passed in require, not on the caller's thread.
                mLocationHub.updateLocation(location);
            }
        }
    };

    @Override
    public MtLocation build(Location location) {
        MtLocation build = null;
        if (location == null) {
            return null;
        }
        // Fixes from other providers give null, so callers must treat null as no result.
        if (!LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            return null;
        }
        try {
            // The raw fix is cached with the monotonic elapsedRealtime clock before any
            // conversion, so it stays cached even if conversion later fails.
            CacheLocationInfoProvider.setLastGpsCachedLocation(location, SystemClock.elapsedRealtime());
            //验证通过后，再进行坐标转换
            double[] marLatLng = LocationUtils.gps2Mars(new double[]{location.getLatitude(), location.getLongitude()});

            // When the conversion returns null or an empty array, build returns null without
            // logging an error.
            if (marLatLng != null && marLatLng.length > 0) {
                MtLocation mtLocation = new MtLocation("mars", 0);
                GpsInfo mGpsInfo = new GpsInfo();
                mtLocation.setLatitude(marLatLng[0]);
                mtLocation.setLongitude(marLatLng[1]);
                mtLocation.setAccuracy(location.getAccuracy());
                // The time is the wall clock at the moment the result is built, not the fix time;
                // the fix time is kept in gpsInfo.gpsTime.
                mtLocation.setTime(System.currentTimeMillis());
                mtLocation.setBearing(location.getBearing());
                mtLocation.setSpeed(location.getSpeed());
                boolean hasAltitude = location.hasAltitude();
                if (hasAltitude) {
                    mtLocation.setAltitude(location.getAltitude());
                }

                // fold gps info
                Bundle bundle = new Bundle();
                mGpsInfo.speed = location.getSpeed();
                // Original unconverted values are kept as decimal strings; for example, a
                // longitude of 116.4 becomes "116.4".
                mGpsInfo.lng = new StringBuilder().append(location.getLongitude()).toString();
                mGpsInfo.lat = new StringBuilder().append(location.getLatitude()).toString();
                mGpsInfo.acc = new StringBuilder().append(location.getAccuracy()).toString();
                mGpsInfo.gpsTime = new StringBuilder().append(location.getTime()).toString();
                if (hasAltitude) {
                    mGpsInfo.alt = new StringBuilder().append(location.getAltitude()).toString();
                }

                // Extras also keep the original coordinates as doubles under gpslat and gpslng,
                // alongside tags that mark the source as gps.
                bundle.putSerializable("gpsInfo", mGpsInfo);
                bundle.putString("locationType", "gps");
                bundle.putString("from", "gps");
                bundle.putDouble("gpslat", location.getLatitude());
                bundle.putDouble("gpslng", location.getLongitude());

                mtLocation.setExtras(bundle);
                build = mtLocation;
            }
        } catch (Throwable e) {
            // Any failure, including in the cache or the conversion, yields null and a short log
            // entry.
            FullSpeedLocator.log("gbuild" + e.getMessage());
        }
        return build;
    }

    @Override
    @SuppressLint({"MissingPermission", "NewApi"})
    public void require() {
        if (mLocationMgr != null && mLocationListener != null) {
            try {
                // Asks for updates with a 1000 ms minimum interval and a 0 m minimum distance.
                // Exceptions, such as a missing permission, are logged rather than thrown.
                mLocationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener,
                        FakeMainThread.getInstance().getLooper());
            } catch (Throwable e) {
                FullSpeedLocator.log("gps" + e.getMessage());
            }
        }
    }

    @Override
    public void release() {
        try {
            if (mLocationMgr != null) {
                // Errors here are only printed, so release can be called even if require failed.
                mLocationMgr.removeUpdates(mLocationListener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

/*
 * Keeps the latest GPS fix and the time it was obtained in static fields shared across the
 * process. Setter and getter both synchronize on the class, so a wrapper always pairs a location
 * with the time stored alongside it.
 */
package com.meituan.android.common.locate.provider;

import android.location.Location;
import android.net.wifi.ScanResult;

import com.meituan.android.paladin.b;

import java.util.List;

public class CacheLocationInfoProvider {

    static {
        b.a("2272ef337a57e7d4853c29b4f0942572");
    }

    private static Location gpsCachedLocation;
    /**
     * -1 means no location has been stored yet.
     */
    private static long gpsCachedLocationGotTime = -1L;

    private static volatile List<ScanResult> loaderWifiInfo;
    private static volatile List<CellInfo> loaderCellInfo;

    public static synchronized void setLastGpsCachedLocation(Location lastGpsCachedLocation,long lastGpsCachedLocationGotTime) {
        gpsCachedLocation = lastGpsCachedLocation;
        gpsCachedLocationGotTime = lastGpsCachedLocationGotTime;
    }

    /**
     * Returns a new wrapper on each call holding the same Location reference, not a copy; before
     * any set, the location is null and the time -1.
     */
    public static synchronized CachelocationWrapper getGpsCachedLocationWrapper(){
        CachelocationWrapper wrapper = new CachelocationWrapper(gpsCachedLocation,gpsCachedLocationGotTime);
        return wrapper;
    }

    public static class CachelocationWrapper{
        public Location cacheLocation;
        public long time;

        public CachelocationWrapper(Location cacheLocation,long time){
            this.cacheLocation = cacheLocation;
            this.time = time;
        }
    }
}

/*
 * Filters incoming locations into a sparse track and hands the accepted ones to a TrackManager. A
 * lazily created singleton registers itself with ConfigCenter, so a track config change reloads
 * the minimum interval from shared preferences. Callers must supply the manager through
 * setTrackManager before any point is forwarded. addTrackPoint then sends type 2 locations through
 * an interval check, records the accepted location's position and time as the new reference, and
 * passes the location on.
 */
package com.meituan.android.common.locate.track;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.meituan.android.common.locate.reporter.ConfigCenter;
import com.meituan.android.common.locate.track.remote.TrackManager;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.paladin.PaladinResources;

public class TrackProvider implements ConfigCenter.ConfigChangeListener {
    private static volatile TrackProvider mInstance;
    /**
     * Last accepted point, null until the first location reaches pointLegal, which creates it and
     * accepts that location.
     */
    private TrackPoint trackPoint;
    private int trackUploadDistance = 10;
    /**
     * Minimum gap in milliseconds between accepted points; it defaults to 30000 and is replaced by
     * the stored seconds value times 1000.
     */
    private long trackUploadInterval = 30 * 1000;
    private boolean isEnableUploadTracks = false;
    private TrackManager trackManager;
    private SharedPreferences sharedPreferences;

    static {
        PaladinResources.register("ac446cd80d40ce3754b71bcdb4f5ae36");
    }

    private TrackProvider() {
        ConfigCenter.addConfigChangeListener(this);
        sharedPreferences = ConfigCenter.getConfigSharePreference();
    }

    public void setTrackManager(@NonNull TrackManager trackManager) {
        this.trackManager = trackManager;
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static TrackProvider getInstance() {
        if (mInstance == null) {
            synchronized (TrackProvider.class) {
                if (mInstance == null) {
                    mInstance = new TrackProvider();
                }
            }
        }
        return mInstance;
    }

    /**
     * Synchronized so the interval check and the reference update run as one step; only type 2 is
     * handled and every other type is dropped.
     */
    public synchronized void addTrackPoint(Location location, int pointType) {
        switch (pointType) {
            case 2:
                addLoaderPoint(location);
                break;
            default:
                break;
        }
    }

    private void addLoaderPoint(Location loc) {
        try {
            // Without a manager, locations are discarded rather than queued, and trackPoint is
            // left untouched.
            if (loc == null || trackManager == null) {
                return;
            }
            if (pointLegal(loc)) {
                updateTrackPoint(loc);
                trackManager.addLoaderTrackPoint(loc);
                String from = "";
                Bundle extras = loc.getExtras();
                if (extras != null) {
                    from = extras.getString("from");
                }
                LogUtils.d("upload track location: " + loc.getLongitude() + "," + loc.getLatitude() + " provider " + loc.getProvider() + " from " + from);
            }
        } catch (Throwable e) {
        }
    }

    private void updateTrackPoint(Location loc) {
        if (trackPoint != null) {
            trackPoint.lat = loc.getLatitude();
            trackPoint.lng = loc.getLongitude();
            trackPoint.collectTime = System.currentTimeMillis();
        }
    }

    // A point is accepted when none was recorded yet or the upload interval has passed since the last one.
    private boolean pointLegal(Location loc) {
        boolean legal = true;
        if (trackPoint == null) {
            trackPoint = new TrackPoint(loc.getLatitude(), loc.getLongitude(), System.currentTimeMillis());
            LogUtils.d("NaviInfoManager track point is null");
        } else {
            // Example: with the default 30000 ms interval and the last point collected 20000 ms
            // ago, the location is rejected and trackPoint keeps its old time.
            if (loc == null || LocationUtils.millisecondsBetweenPoints(System.currentTimeMillis(), trackPoint.collectTime) < trackUploadInterval) {
                legal = false;
            }
        }
        return legal;
    }

    @Override
    public void onTrackConfigChange() {
        try {
            if (sharedPreferences != null) {
                trackUploadDistance = sharedPreferences.getInt("track_filter_loc_distance", 10);
                // The preference holds seconds: a stored 45 gives 45000 ms, and a missing key
                // gives 30000.
                trackUploadInterval = sharedPreferences.getLong("track_filter_loc_time", 30) * 1000;
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onCollectConfigChange() {

    }

    @Override
    public void onLocateConfigChange() {

    }

    class TrackPoint {
        double lat;
        double lng;
        long collectTime;

        TrackPoint(double lat, double lng, long collectTime) {
            this.lat = lat;
            this.lng = lng;
            this.collectTime = collectTime;
        }
    }
}

package com.meituan.android.common.locate.track.remote;

import android.location.Location;

/**
 * The uploader of a navigation track, which the host hands to TrackProvider: it is given each
 * location the loader accepts as a track point.
 */
public interface TrackManager {

    void addLoaderTrackPoint(Location location);
}

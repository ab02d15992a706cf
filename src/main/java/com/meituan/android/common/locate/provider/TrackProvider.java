/*
 * Process-wide holder for one TrackManager: getInstance lazily creates the single instance, and
 * callers store and read the manager through it. The manager stays null until setTrackManager is
 * called.
 */
package com.meituan.android.common.locate.provider;

import android.support.annotation.NonNull;

import com.meituan.android.common.locate.track.remote.TrackManager;
import com.meituan.android.paladin.b;

public class TrackProvider {

    private static volatile TrackProvider mInstance;

    private TrackManager trackManager;

    static {
        b.a("342de0dad9ec790ac3c21e4c8a637874");
    }

    public TrackManager getTrackManager() {
        return trackManager;
    }

    public void setTrackManager(@NonNull TrackManager manager) {
        trackManager = manager;
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from both creating one.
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
}

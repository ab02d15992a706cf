/*
 * Keeps one TrackHandle for the whole process inside a lazily created singleton; getTrackHandle
 * returns null until setTrackHandle has been called.
 */
package com.meituan.android.common.locate.track;

import android.support.annotation.NonNull;

import com.meituan.android.common.locate.track.remote.TrackHandle;
import com.meituan.android.paladin.PaladinResources;

public class TrackSmoothManager {
    private static volatile TrackSmoothManager mInstance;
    private TrackHandle trackHandle;

    static {
        PaladinResources.register("19d977df1301bf50cf49236dc64664b8");
    }

    public TrackHandle getTrackHandle() {
        return trackHandle;
    }

    public void setTrackHandle(@NonNull TrackHandle trackHandle) {
        this.trackHandle = trackHandle;
    }

    /**
     * Uses the same double-checked locking as TrackProvider, relying on the volatile field for a
     * fully built instance.
     */
    public static TrackSmoothManager getInstance() {
        if (mInstance == null) {
            synchronized (TrackSmoothManager.class) {
                if (mInstance == null) {
                    mInstance = new TrackSmoothManager();
                }
            }
        }
        return mInstance;
    }

}

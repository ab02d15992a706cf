/*
 * Accepts only fixes obtained strictly after a reference time, for both location types, and
 * inherits goodEnough from Normal. The reference starts at construction and moves forward when
 * updateLoadTime is called, so calling it before a new load rejects every fix got earlier, cached
 * or not.
 */
package com.meituan.android.common.locate.loader.strategy;

import android.os.SystemClock;

import com.meituan.android.common.locate.LocationInfo;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MtLocationInfo;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.paladin.PaladinResources;

public class Newest extends Normal {
    static {
        PaladinResources.record("7fe51a8f50f888bbdceea130fdfe4692");
    }


    /**
     * Compared with locationGotTime on the same elapsedRealtime clock; an equal timestamp is
     * rejected.
     */
    private long loadTime = SystemClock.elapsedRealtime();

    public Newest() {
        super(LocationLoaderFactory.LoadStrategy.newest);
    }

    public void updateLoadTime() {
        loadTime = SystemClock.elapsedRealtime();
    }

    @Override
    public boolean adopt(LocationInfo locationInfo) {
        LogUtils.d("loadTime: " + loadTime + " locationGotTime: " + locationInfo.locationGotTime + " isCachedLocation: " + locationInfo.isCachedLocation);
        return locationInfo.locationGotTime > loadTime;
    }

    @Override
    public boolean adopt(MtLocationInfo locationInfo) {
        LogUtils.d("loadTime: " + loadTime + " locationGotTime: " + locationInfo.locationGotTime + " isCacheMtLocation: " + locationInfo.isCachedLocation);
        return locationInfo.locationGotTime > loadTime;
    }
}

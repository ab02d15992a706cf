/*
 * Keeps Normal's rules but sets gpsDistanceGap to 0 and replaces the LocationInfo adoption test
 * with a cache-age check; Accurate and Timer reuse it through the second constructor.
 */
package com.meituan.android.common.locate.loader.strategy;

import android.os.SystemClock;

import com.meituan.android.common.locate.LocationInfo;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.paladin.PaladinResources;

public class Instant extends Normal {
    static {
        PaladinResources.record("f1f12d2ea9956cd28ba6aaf1645f4504");
    }


    public Instant() {
        super(LocationLoaderFactory.LoadStrategy.instant);
        gpsDistanceGap = 0;
    }

    public Instant(LocationLoaderFactory.LoadStrategy strategy) {
        super(strategy);
        gpsDistanceGap = 0;
    }

    @Override
    public boolean adopt(LocationInfo locationInfo) {
        // No offline-source check here: fresh fixes always pass, cached ones only while younger
        // than cacheValid, e.g. 12000 ms old passes if cacheValid is 30000.
        if (locationInfo.isCachedLocation) {
            long curr = SystemClock.elapsedRealtime();
            //毫秒
            LogUtils.d("current time - locationGotTime: " + (curr - locationInfo.locationGotTime));
            return curr - locationInfo.locationGotTime < cacheValid;
        }
        return true;
    }

}

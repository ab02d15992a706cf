/*
 * A strategy built on Instant that adds a provider and age condition to adoption and treats only
 * "mars" fixes as good enough. A fix must first pass Instant's cache-age check.
 */
package com.meituan.android.common.locate.loader.strategy;

import android.os.SystemClock;

import com.meituan.android.common.locate.LocationInfo;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.paladin.PaladinResources;

public class Accurate extends Instant {
    static {
        PaladinResources.record("5cdaebf819cec798861277127f77f6c3");
    }


    /**
     * 毫秒
     */
    private static final long NEWEST_TIME_LIMIT = 3000;

    public Accurate() {
        super(LocationLoaderFactory.LoadStrategy.accurate);
    }

    @Override
    public boolean adopt(LocationInfo locationInfo) {
        if (!super.adopt(locationInfo)) {
            return false;
        }
        else {
            // After that, a "mars" fix is always adopted; any other fix is adopted only if more
            // than NEWEST_TIME_LIMIT (3000 ms) has passed since locationGotTime, so a non-mars fix
            // got 1000 ms ago returns false and one got 5000 ms ago returns true.
            if("mars".equals(locationInfo.location.getProvider())) {
                return true;
            }else if(SystemClock.elapsedRealtime() - locationInfo.locationGotTime > NEWEST_TIME_LIMIT){
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean goodEnough(LocationInfo locationInfo){
        if (locationInfo == null || locationInfo.location == null) {
            return false;
        }
        return "mars".equals(locationInfo.location.getProvider());
    }

}

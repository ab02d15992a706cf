/*
 * Uses Instant's adoption rules unchanged and, like Accurate, counts only "mars" fixes as good
 * enough, returning false for a null info or null location; MtLocationInfo still uses Normal's
 * "mark" test.
 */
package com.meituan.android.common.locate.loader.strategy;

import com.meituan.android.common.locate.LocationInfo;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.paladin.PaladinResources;

public class Timer extends Instant {
    static {
        PaladinResources.record("c486a1bea72eb79c419fa328d5c2b268");
    }


    public Timer() {
        super(LocationLoaderFactory.LoadStrategy.timer);
    }

    @Override
    public boolean goodEnough(LocationInfo locationInfo){
        if (locationInfo == null || locationInfo.location == null) {
            return false;
        }
        return "mars".equals(locationInfo.location.getProvider());
    }

}

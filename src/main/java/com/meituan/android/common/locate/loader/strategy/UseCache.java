/*
 * Keeps Normal's adoption rules, including its cache age limits, but widens goodEnough: a fix is
 * good enough when its provider is "mark" or it is cached, for either location type.
 */
package com.meituan.android.common.locate.loader.strategy;

import com.meituan.android.common.locate.LocationInfo;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MtLocationInfo;
import com.meituan.android.paladin.PaladinResources;

public class UseCache extends Normal {
    static {
        PaladinResources.record("53e8a6e5ddd5f0b3cd3d8c6955391325");
    }


    public UseCache() {
        super(LocationLoaderFactory.LoadStrategy.useCache);
    }

    @Override
    public boolean goodEnough(LocationInfo locationInfo){
        // The provider check runs first, so location must be non-null even when the fix is cached.
        return super.goodEnough(locationInfo) || locationInfo.isCachedLocation;
    }

    @Override
    public boolean goodEnough(MtLocationInfo locationInfo) {
        return super.goodEnough(locationInfo) || locationInfo.isCachedLocation;
    }
}

/*
 * Adopts a fix if it is fresh, or if it was cached after this strategy object was created, so
 * cached fixes older than the instance are rejected. It extends BaseLocationStrategy directly
 * rather than Normal, so no cacheValid or markValid age limit applies.
 */
package com.meituan.android.common.locate.loader.strategy;

import android.os.Bundle;
import android.os.SystemClock;

import com.meituan.android.common.locate.LocationInfo;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MtLocationInfo;
import com.meituan.android.common.locate.loader.BaseLocationStrategy;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.paladin.PaladinResources;

public class Refresh extends BaseLocationStrategy {
    static {
        PaladinResources.record("7a7f4eceaefec139dfa142bb09e1f537");
    }


    /**
     * Fixed at construction, unlike Newest's load time, which can be moved; reusing an instance
     * keeps the first reference time.
     */
    private final long createTime = SystemClock.elapsedRealtime();

    public Refresh() {
        super(LocationLoaderFactory.LoadStrategy.refresh);
    }

    @Override
    public boolean adopt(MtLocationInfo locationInfo) {
        LogUtils.d("Refresh isCacheMtLocation : " + locationInfo.isCachedLocation);
        LogUtils.d("Refresh locationGotTime : " + locationInfo.locationGotTime + " createTime : " + createTime);
        if (!locationInfo.isCachedLocation) {
            return true;
        }
        return locationInfo.locationGotTime > createTime;
    }

    @Override
    public boolean goodEnough(MtLocationInfo locationInfo) {
        // An MtLocationInfo is never good enough here, while a LocationInfo from the "mark"
        // provider is.
        return false;
    }

    @Override
    public boolean adopt(LocationInfo locationInfo) {
        LogUtils.d("Refresh isCachedLocation : " + locationInfo.isCachedLocation);
        LogUtils.d("Refresh locationGotTime : " + locationInfo.locationGotTime + " createTime : " + createTime);
        // Only this LocationInfo overload checks for an offline source, so an MtLocationInfo from
        // an offline source can still be adopted.
        if (locationInfo.location != null) {
            Bundle bundle = locationInfo.location.getExtras();
            String from = bundle != null ? bundle.getString("from") : null;
            if (from != null && from.startsWith("offline")) {
                return false;
            }
        }
        if (!locationInfo.isCachedLocation) {
            return true;
        }
        return locationInfo.locationGotTime > createTime;
    }

    @Override
    public boolean goodEnough(LocationInfo locationInfo) {
        boolean isMark = "mark".equals(locationInfo.location.getProvider());
        return isMark;
    }

}

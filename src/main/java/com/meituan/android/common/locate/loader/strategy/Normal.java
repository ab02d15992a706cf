/*
 * Base acceptance rules for Instant, Newest and UseCache: adopt rejects fixes whose "from" extra
 * marks an offline source and limits how old a cached fix may be, while goodEnough holds only for
 * the "mark" provider. Each rule exists twice, once for MtLocationInfo and once for LocationInfo.
 */
package com.meituan.android.common.locate.loader.strategy;

import android.os.Bundle;
import android.os.SystemClock;

import com.meituan.android.common.locate.LocationInfo;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MtLocationInfo;
import com.meituan.android.common.locate.loader.BaseLocationStrategy;
import com.meituan.android.paladin.PaladinResources;

public class Normal extends BaseLocationStrategy {
    static {
        PaladinResources.record("e728b6728e927573022968478fe0409e");
    }


    public Normal() {
        super(LocationLoaderFactory.LoadStrategy.normal);
    }

    public Normal(LocationLoaderFactory.LoadStrategy strategy) {
        super(strategy);
    }

    @Override
    public boolean adopt(MtLocationInfo locationInfo) {
        if (locationInfo.location != null) {
            Bundle bundle = locationInfo.location.getExtras();
            // This overload rejects only a "from" extra exactly equal to "offline"; the
            // LocationInfo overload below also rejects any value that merely starts with
            // "offline".
            if (bundle != null && "offline".equals(bundle.getString("from"))) {
                return false;
            }
        }
        if (locationInfo.isCachedLocation) {
            // Cached "mark" fixes are held to markValid and all other cached fixes to cacheValid;
            // fresh fixes skip the age test.
            return "mark".equals(locationInfo.location.getProvider())
                    ? SystemClock.elapsedRealtime() - locationInfo.locationGotTime < markValid : SystemClock.elapsedRealtime() - locationInfo.locationGotTime < cacheValid;
        }
        return true;
    }

    @Override
    public boolean goodEnough(MtLocationInfo locationInfo) {
        boolean isMark = "mark".equals(locationInfo.location.getProvider());
        return isMark;
    }

    @Override
    public boolean adopt(LocationInfo locationInfo) {
        if (locationInfo.location != null) {
            Bundle bundle = locationInfo.location.getExtras();
            // A missing extras bundle or a missing "from" key counts as not offline.
            String from = bundle != null ? bundle.getString("from") : null;
            if (from != null && from.startsWith("offline")) {
                return false;
            }
        }
        if (locationInfo.isCachedLocation) {
            return "mark".equals(locationInfo.location.getProvider())
                    ? SystemClock.elapsedRealtime() - locationInfo.locationGotTime < markValid : SystemClock.elapsedRealtime() - locationInfo.locationGotTime < cacheValid;
        }
        return true;
    }

    @Override
    public boolean goodEnough(LocationInfo locationInfo) {
        boolean isMark = "mark".equals(locationInfo.location.getProvider());
        return isMark;
    }

}

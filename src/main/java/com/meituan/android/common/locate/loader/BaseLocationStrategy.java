package com.meituan.android.common.locate.loader;

import com.meituan.android.common.locate.LocationInfo;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MtLocationInfo;

/**
 * How a loader picks its fix: whether a fix may be delivered (adopt) and whether it ends the search
 * (goodEnough). A cached fix is fresh enough while younger than cacheValid, a "mark" one while
 * younger than markValid (millis).
 */
public abstract class BaseLocationStrategy {

    public final LocationLoaderFactory.LoadStrategy strategy;
    protected long cacheValid = 30 * 1000;
    protected long markValid = 5 * 60 * 1000;
    /** Metres a GPS fix must move before it is delivered again. */
    protected float gpsDistanceGap = 10;

    protected BaseLocationStrategy(LocationLoaderFactory.LoadStrategy strategy) {
        this.strategy = strategy;
    }

    public abstract boolean adopt(LocationInfo locationInfo);

    public abstract boolean goodEnough(LocationInfo locationInfo);

    public abstract boolean adopt(MtLocationInfo locationInfo);

    public abstract boolean goodEnough(MtLocationInfo locationInfo);
}

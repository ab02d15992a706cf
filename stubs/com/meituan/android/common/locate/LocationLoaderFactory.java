package com.meituan.android.common.locate;

import android.content.Context;
import android.location.Location;
import android.support.v4.content.Loader;

/**
 * Stand-in for the maker's location SDK (absent here): makes loaders that deliver the device's
 * position, by strategy.
 */
public interface LocationLoaderFactory {

    /** How a loader picks its fix: instant keeps delivering each new fix until stopped. */
    enum LoadStrategy {
        normal, instant, useCache, timer, accurate, newest, refresh
    }

    Loader<Location> createLocationLoader(Context context, LoadStrategy strategy);

    Loader<Location> createLocationLoader(Context context, LoadStrategy strategy, LoadConfig config);
}

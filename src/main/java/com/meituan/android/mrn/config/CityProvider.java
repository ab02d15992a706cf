package com.meituan.android.mrn.config;

import android.content.Context;

import com.meituan.hotel.android.compat.geo.GeoProvider;
import com.meituan.hotel.android.compat.geo.GeoService;

/**
 * The city source MRN reads: the city control the host set through the launcher, else the
 * default geo service.
 */
public final class CityProvider {

    private CityProvider() {
    }

    public static GeoService instance(Context context) {
        GeoService cityControl = MRNStrategyManager.sharedInstance().getCityControl();
        return cityControl != null ? cityControl : GeoProvider.getInstance(context);
    }
}

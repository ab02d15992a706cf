/*
 * Lazily creates one process-wide GeoService and hands it out. That service returns fixed values:
 * 0 for both the selected and the located city ID, and null for every city lookup. Later calls
 * return the same instance whatever context is passed.
 */
package com.meituan.hotel.android.compat.geo;

import android.content.Context;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.hotel.android.compat.bean.CityBean;

public final class GeoProvider {

    private static GeoService instance;

    static {
        PaladinResources.register("ae302650e3c78d1c38a1aa81549eebfd");
    }

    private GeoProvider() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from each creating one. Callers must handle a null
     * CityBean from getCity.
     */
    public static GeoService getInstance(final Context context) {
        if (instance == null) {
            synchronized (GeoProvider.class) {
                if (instance == null) {
                    instance = new GeoService() {
                        @Override
                        public long getSelectedCityID() {
                            return 0;
                        }

                        @Override
                        public long getLocationCityID() {
                            return 0;
                        }

                        @Override
                        public CityBean getCity(long id) {
                            return null;
                        }
                    };
                }
            }
        }
        return instance;
    }
}

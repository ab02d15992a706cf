/*
 * Answers GeoService queries with fixed values: no city for any id, 1 as the location city id and
 * 0 as the selected city id.
 */
package com.dianping.jla.shield.mrn;

import com.meituan.hotel.android.compat.bean.CityBean;
import com.meituan.hotel.android.compat.geo.GeoService;

public class MerCityControl implements GeoService {
    static {
        com.meituan.android.paladin.b.a("e33a50f61cc377fe54c5a82850bef418");
    }

    @Override
    public CityBean getCity(long id) {
        return null;
    }

    @Override
    public long getLocationCityID() {
        return 1L;
    }

    @Override
    public long getSelectedCityID() {
        return 0;
    }
}

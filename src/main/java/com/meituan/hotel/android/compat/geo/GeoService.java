/*
 * Contract for reading the selected and located city IDs and for looking up a CityBean by its ID.
 */
package com.meituan.hotel.android.compat.geo;

import com.meituan.hotel.android.compat.bean.CityBean;

public interface GeoService {

    // 当前选择城市
    long getSelectedCityID();

    // 定位城市
    long getLocationCityID();

    // 根据 cityID 获取城市对象
    CityBean getCity(long cityId);
}

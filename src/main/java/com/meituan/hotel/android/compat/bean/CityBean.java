/*
 * Mutable public-field holder for one city. The coordinates and the located flag are boxed, so
 * unlike cityId they can be null.
 */
package com.meituan.hotel.android.compat.bean;

import com.meituan.android.paladin.PaladinResources;

// 城市对象
public class CityBean {

    static {
        PaladinResources.register("25fb11f8ffe9787399fbdfb67c0c32fa");
    }

    // 城市 ID
    public long cityId;

    // 城市名字
    public String cityName;

    // 拼音
    public String pinyin;

    // 坐标
    public Double longitude;
    public Double latitude;

    // 当前定位
    public Boolean isLocated;
}

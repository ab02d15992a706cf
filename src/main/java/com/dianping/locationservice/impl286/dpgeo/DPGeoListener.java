package com.dianping.locationservice.impl286.dpgeo;

import android.location.Location;

import com.dianping.archive.DPObject;

/**
 * Registered through DPGeoService.addListener; onCoordGot receives an android Location,
 * onLocateFinish a DPObject.
 */
public interface DPGeoListener {

    /**
     * 位置更新
     * 
     * @param location
     *            最后坐标
     */
    public void onLocateFinish(DPObject location);

    /**
     * 位置更新失败
     */
    public void onLocateFail();

    /**
     * 坐标更新完成
     * 
     * @param location
     *            坐标信息
     */
    public void onCoordGot(Location location);
}

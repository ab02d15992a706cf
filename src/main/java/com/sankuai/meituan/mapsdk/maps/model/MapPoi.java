package com.sankuai.meituan.mapsdk.maps.model;

import com.meituan.android.paladin.PaladinResources;

/**
 * 除POI名称外，还了解POI的地理位置
 */
public class MapPoi {

    /**
     * position is derived from latitude and longitude once, in the constructor. Assigning these
     * protected fields later does not update it.
     */
    protected LatLng position;
    protected String name;
    /**
     * The no-argument constructor leaves these at 0 and leaves position and name null.
     */
    protected double latitude, longitude;

    static {
        PaladinResources.register("57065d363cbda821478ce867b750e8aa");
    }

    /**
     * 空的地图POI
     */
    public MapPoi() {

    }

    /**
     * 使用经纬度定义地图POI
     *
     * @param latitude 纬度
     * @param longitude 经度
     */
    public MapPoi(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.position = new LatLng(this.latitude, this.longitude);
    }

    /**
     * 使用LatLng和POI名称定义地图POI
     *
     * @param latitude 纬度
     * @param longitude 经度
     * @param name POI的名称
     */
    public MapPoi(double latitude, double longitude, String name) {
        this(latitude, longitude);
        this.name = name;
    }

    /**
     * 获取POI的名称
     *
     * @return POI的名称
     */
    public String getName() {
        return name;
    }

    /**
     * 获取POI的地理位置
     *
     * @return POI的地理位置
     */
    public LatLng getPosition() {
        return position;
    }

    /**
     * 获取POI地理位置的纬度
     *
     * @return POI地理位置的纬度
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * 获取POI地理位置的经度
     *
     * @return POI地理位置的经度
     */
    public double getLongitude() {
        return longitude;
    }


}

/*
 * Pairs a building id with a floor name, both fixed at construction because the class has no
 * setters.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import com.meituan.android.paladin.PaladinResources;

/***
 * 室内地图楼层信息和buildingId
 */
public class IndoorInfo {
    private String buildingId;

    private String floorName;

    static {
        PaladinResources.register("8be648481586744146777e9c5b727c16");
    }

    public IndoorInfo(String buildingId, String floorName) {
        this.buildingId = buildingId;
        this.floorName = floorName;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public String getFloorName() {
        return floorName;
    }
}

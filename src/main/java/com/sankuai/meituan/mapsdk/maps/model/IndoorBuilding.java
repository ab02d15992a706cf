/*
 * Holds one indoor building's id, name, position, list of floor names and active floor index. All
 * five are set together in the constructor and each can be replaced through its setter. No field
 * is checked or derived from another.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import com.meituan.android.paladin.PaladinResources;

import java.util.List;

/**
 *  该类封装了室内图数据：
 *  1. 室内图id
 *  2. 室内图楼层列表
 *  4. 默认激活楼层
 */
public class IndoorBuilding {
    private String buildingId;
    private String name;
    private LatLng latLng;
    private List<String> indoorLevelList;
    private int activeIndex;

    static {
        PaladinResources.register("697c88eef67857ea1aae7852696ed413");
    }

    /**
     * The list is kept by reference, so later changes the caller makes to it show through
     * getIndoorLevelList. activeIndex is stored as given, with no check against the list size.
     */
    public IndoorBuilding(String buildingId, String name, LatLng latLng, List<String> indoorLevelList, int activeIndex) {
        this.buildingId = buildingId;
        this.name = name;
        this.latLng = latLng;
        this.indoorLevelList = indoorLevelList;
        this.activeIndex = activeIndex;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public List<String> getIndoorLevelList() {
        return indoorLevelList;
    }

    public void setIndoorLevelList(List<String> indoorLevelList) {
        this.indoorLevelList = indoorLevelList;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public void setActiveIndex(int activeIndex) {
        this.activeIndex = activeIndex;
    }
}

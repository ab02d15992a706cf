/*
 * Extends MapPoi with a building id, a building name and a floor name, and prints all three plus
 * the inherited POI name joined by hyphens.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import com.meituan.android.paladin.PaladinResources;

/***
 * 室内POI
 */
public class IndoorMapPoi extends MapPoi{
    private String buildingId;

    private String buildingName;

    private String floorName;

    static {
        PaladinResources.register("1541b63fd8b0dca84effd8d836135765");
    }

    /**
     * Relies on MapPoi's empty constructor, so position and name stay null and latitude and
     * longitude stay 0.
     */
    public IndoorMapPoi(String buildingId,String buildingName, String floorName){
        this.buildingId=buildingId;
        this.buildingName=buildingName;
        this.floorName=floorName;
    }
    public IndoorMapPoi(String buildingId, String buildingName, String floorName,double latitude, double longitude, String name) {
        super(latitude,longitude,name);
        this.buildingId=buildingId;
        this.buildingName=buildingName;
        this.floorName=floorName;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public String getFloorName() {
        return floorName;
    }

    @Override
    public String toString() {
        // Null fields print as the text "null": building "B1", name "Mall", floor null and POI
        // name null give "B1-Mall-null-null".
        return buildingId+"-"+buildingName+"-"+floorName+"-"+ name;
    }
}

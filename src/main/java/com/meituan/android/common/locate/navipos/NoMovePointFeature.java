/*
 * Mutable holder for one group of stationary fixes: its mean latitude and longitude, point count,
 * radius, and a flag marking a change of navigation direction. NaviPosUtils.getNoMoveFeature
 * builds it, and centerR reads its centers.
 */
package com.meituan.android.common.locate.navipos;

/**
 * 非移动点的特征
 *
 */
public class NoMovePointFeature {

    private double noMovePointCenterLat;    //获取非移动点中心纬度
    private double noMovePointCenterLon;    //获取非移动点中心经度
    private boolean isNaviOrientChange;    //判定当前定位所处点是否更换导航方向，false为未更换，true为更换导航方向
    private double radius;    //非移动点簇半径
    private int nums;    //改点中所包含的非移动点数量

    /**
     * Takes the count before the radius, the reverse of the field order. The direction-change flag
     * always starts false and changes only through setNaviOrientChange.
     */
    public NoMovePointFeature(double noMovePointCenterLat,
                              double noMovePointCenterLon, int nums, double radius) {
        this.noMovePointCenterLat = noMovePointCenterLat;
        this.noMovePointCenterLon = noMovePointCenterLon;
        this.isNaviOrientChange = false;
        this.radius = radius;
        this.nums = nums;
    }


    public double getNoMovePointCenterLat() {
        return noMovePointCenterLat;
    }


    public double getNoMovePointCenterLon() {
        return noMovePointCenterLon;
    }


    public int getNums() {
        return nums;
    }

    public double getRadius() {
        return radius;
    }


    public boolean isNaviOrientChange() {
        return isNaviOrientChange;
    }


    public void setNaviOrientChange(boolean isNaviOrientChange) {
        this.isNaviOrientChange = isNaviOrientChange;
    }


    /**
     * Each setter overwrites one value only; nothing recomputes the radius or the count from a new
     * center.
     */
    public void setNoMovePointCenterLat(double noMovePointCenterLat) {
        this.noMovePointCenterLat = noMovePointCenterLat;
    }


    public void setNoMovePointCenterLon(double noMovePointCenterLon) {
        this.noMovePointCenterLon = noMovePointCenterLon;
    }


    public void setNums(int nums) {
        this.nums = nums;
    }


    public void setRadius(double radius) {
        this.radius = radius;
    }

}

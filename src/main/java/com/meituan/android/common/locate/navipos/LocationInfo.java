/*
 * Mutable record for one fix: the raw reading passed to the constructor plus fields that each
 * filter stage fills in. GnssNoMoveFilter sets distance, azimuth and no-move data.
 * ExceptionPosFilter sets implied speed, the bad flag, acceleration and average speed.
 * MotionTypeJudgeFilter sets the motion state and the no-move feature. init() resets the derived
 * fields to sentinels so that unfilled values can be told apart.
 */
package com.meituan.android.common.locate.navipos;

/**
 * 单点位置数据对象.
 */
public class LocationInfo {
    private Double lat; // 纬度.
    private Double lon; // 经度.
    private Integer bearing; // 方向角.
    private Long gpstime; // 时间戳.毫秒.
    private Double speed; // gnss获取的速度.
    private Double accuracy; // 精度.
    private Boolean mock; // 模拟标识符.
    /**
     * Starts equal to speed; ExceptionPosFilter averages this value, not speed.
     */
    private Double modifiedSpeed; // 修正后速度.

    // 以下为内部属性.初始化赋值
    private Double acc; // 由速度计算加速度.根系有前后速度变化，不超于3个值.
    private Double avgSpd; // 前后3个值的平均速度.
    private NaviMotionEnum nowStaus; // 点状态: 静止起步等.
    private boolean posNoMoveLable; // 不动点标识.
    private Double distToSpeed; // 被计算的速度.
    /**
     * GnssNoMoveFilter sets 361 when there is no previous point, which is a second unset value
     * besides -361.
     */
    private double calAzi; // 计算得到的前后两个点夹角，方向等.-361为未计算情况.
    private Double toPrePointDist; // 到前一个点的距离.负为未计算.
    private Boolean isBad; // 是否是坏点.true为异常不可用.
    /**
     * Not reset by init(); it keeps the Java default of 0 until GnssNoMoveFilter sets it.
     */
    private int noMoveCount; // 不动点个数,统计当前点往前数，这些点均为不动点，不包含当前点.
    private boolean isAziSuddenChange; // 方向是否发生剧烈变化. true/false.
    private NoMovePointFeature noMovePointFeature;

    public LocationInfo(final Double lat, final Double lon, final Integer bearing, final Double accuracy,
            final Double speed, final Long gpstime, final Boolean mock) {
        this.lat = lat;
        this.lon = lon;
        this.bearing = bearing;
        this.accuracy = accuracy;
        this.speed = speed;
        this.gpstime = gpstime;
        this.mock = mock;
        this.modifiedSpeed = speed;
        // Derived fields get their sentinels here, so a new point always starts unfilled.
        init();
    }

    public Double getAcc() {
        return acc;
    }

    public Double getAccuracy() {
        return accuracy;
    }

    public Double getAvgSpd() {
        return avgSpd;
    }

    /**
     * Boxed flag. init() sets it to false, and ExceptionPosFilter sets it to true for a sharp
     * heading change at a matching speed.
     */
    public Boolean getBad() {
        return isBad;
    }

    public Integer getBearing() {
        return bearing;
    }

    public double getCalAzi() {
        return calAzi;
    }

    public Double getDistToSpeed() {
        return distToSpeed;
    }

    /**
     * Boxed; callers subtract these values, which unboxes them.
     */
    public Long getGpstime() {
        return gpstime;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public Double getModifiedSpeed() {
        return modifiedSpeed;
    }

    public int getNoMoveCount() {
        return noMoveCount;
    }

    public NoMovePointFeature getNoMovePointFeature() {
        return noMovePointFeature;
    }

    public NaviMotionEnum getNowStaus() {
        return nowStaus;
    }

    public Double getSpeed() {
        return speed;
    }

    /**
     * Unboxes toPrePointDist, which is never null because init() stores -1.0 and the setter takes
     * a primitive.
     */
    public double getToPrePointDist() {
        return toPrePointDist;
    }

    /**
     * 预置属性初始值.
     */
    public void init() {
        // -1000 marks acceleration, average speed and implied speed as not computed, and any
        // comparison in MotionTypeJudgeFilter sees that value as it is.
        this.acc = -1000.0;
        this.avgSpd = -1000.0;
        this.nowStaus = NaviMotionEnum.UNKNOW;
        this.distToSpeed = -1000.0;
        this.toPrePointDist = -1.0;
        this.isBad = false;
        this.posNoMoveLable = false;
        this.calAzi = -361.0;
        this.noMovePointFeature = null;
        this.isAziSuddenChange = false;
    }

    public boolean isAziSuddenChange() {
        return isAziSuddenChange;
    }

    public Boolean isPosNoMoveLable() {
        return posNoMoveLable;
    }

    public boolean ismock() {
        return mock;
    }

    public void setAcc(final Double acc) {
        this.acc = acc;
    }

    public void setAvgSpd(final Double avgSpd) {
        this.avgSpd = avgSpd;
    }

    public void setAziSuddenChange(final boolean isAziSuddenChange) {
        this.isAziSuddenChange = isAziSuddenChange;
    }

    public void setBad(final Boolean isBad) {
        this.isBad = isBad;
    }

    public void setCalAzi(final double calAzi) {
        this.calAzi = calAzi;
    }

    public void setDistToSpeed(final Double distToSpeed) {
        this.distToSpeed = distToSpeed;
    }

    public void setModifiedSpeed(final Double modifiedSpeed) {
        this.modifiedSpeed = modifiedSpeed;
    }

    public void setNoMoveCount(final int noMoveCount) {
        this.noMoveCount = noMoveCount;
    }

    public void setNoMovePointFeature(final NoMovePointFeature noMovePointFeature) {
        this.noMovePointFeature = noMovePointFeature;
    }

    public void setNowStaus(final NaviMotionEnum nowStaus) {
        this.nowStaus = nowStaus;
    }

    public void setPosNoMoveLable(final boolean posNoMoveLable) {
        this.posNoMoveLable = posNoMoveLable;
    }

    public void setToPrePointDist(final double distance) {
        this.toPrePointDist = distance;
    }
}

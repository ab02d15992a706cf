/*
 * Holds one cached contact as plain fields with getters and setters, with no checks, copying or
 * other logic. Instances are filled either by the full constructor or by the no-argument
 * constructor followed by setters.
 */
package com.dianping.dao;

/**
 * A cached contact of the merchant's messages: its unit id (the key), public account and user
 * ids, name, whether it has DX, mobile number and introduction. Stored by AMContactCacheDao.
 */
public class AMContactCache {

    private String unitId;
    private long pubid;
    private long uid;
    private String name;
    /**
     * Boxed, so it can be null, unlike the two long ids.
     */
    private Boolean hasDX;
    private String mobile;
    private String introduction;

    /**
     * Leaves the strings and hasDX null and pubid and uid at 0 until the setters fill them.
     */
    public AMContactCache() {
    }

    /**
     * Takes the fields in declaration order and stores each as given, nulls included.
     */
    public AMContactCache(String unitId, long pubid, long uid, String name, Boolean hasDX, String mobile, String introduction) {
        this.unitId = unitId;
        this.pubid = pubid;
        this.uid = uid;
        this.name = name;
        this.hasDX = hasDX;
        this.mobile = mobile;
        this.introduction = introduction;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public long getPubid() {
        return pubid;
    }

    public void setPubid(long pubid) {
        this.pubid = pubid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getHasDX() {
        return hasDX;
    }

    public void setHasDX(Boolean hasDX) {
        this.hasDX = hasDX;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }
}

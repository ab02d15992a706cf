package com.sankuai.xm.imui.controller.group.bean;

/**
 * One permission of a group (who may do what in it, by the key the server names it with) and
 * whether it is granted, as the IM SDK's group permit results give them (key to on/off).
 */
public class GroupPermit {
    public static final String TABLE_NAME = "group_permit";
    public static final String GID = "gid";
    public static final String KEY = "permit_key";
    public static final String VALUE = "permit_value";

    private long gid;
    private String key;
    private boolean value;

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}

/*
 * Bundles the parameters of one login attempt: type, time, three display strings, a
 * Short-to-Integer parameter map and an optional AddressBean. Instances come from two static
 * factories, and afterwards only type and address can be changed.
 */
package com.sankuai.xm.login.beans;

import com.meituan.android.paladin.PaladinResources;

import java.util.HashMap;

public class LoginInfo {
    //登录参数类型
    private int type;
    private long time;
    private String name;
    private String title;
    private String desc;
    private HashMap<Short, Integer> params;
    /**
     * Neither factory sets this, so getAddress returns null until setAddress is called.
     */
    private AddressBean address;

    static {
        PaladinResources.record("a302729ad69d45f0a78e1fa08d01b31c");
    }

    /**
     * Leaves time at 0 and every other field null, so only the type carries a value.
     */
    public static LoginInfo createWithType(int type) {
        LoginInfo ret = new LoginInfo();
        ret.setType(type);
        return ret;
    }

    public static LoginInfo create(int type, long time, String name, String title, String desc, HashMap<Short, Integer> params) {
        LoginInfo ret = new LoginInfo();
        ret.type = type;
        ret.time = time;
        ret.name = name;
        ret.title = title;
        ret.desc = desc;
        // Keeps the caller's map reference rather than a copy, so later changes to that map show
        // through getParams.
        ret.params = params;
        return ret;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public AddressBean getAddress() {
        return address;
    }

    public void setAddress(AddressBean address) {
        this.address = address;
    }

    public HashMap<Short, Integer> getParams() {
        return params;
    }

}

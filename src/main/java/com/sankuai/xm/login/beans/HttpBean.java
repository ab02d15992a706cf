/*
 * HTTP login address data built on AddressBean, with the type code fixed to 2 by its constructor.
 * Every other field is a plain getter and setter pair that starts at zero or null, so callers fill
 * in only what they need and nothing is checked here.
 */
package com.sankuai.xm.login.beans;

import com.meituan.android.paladin.PaladinResources;

//http登录地址信息
public class HttpBean extends AddressBean {

    /**
     * Stored as a short with a default of zero; this class enforces no range on it.
     */
    private short mode = 0;
    //超时时间
    private long timeout = 0;
    //用户信息
    private String user = null;
    //密码信息
    private String pass = null;
    //地区信息
    private String region = null;
    //地域信息
    private String zone = null;
    //标记
    private String tag = null;

    static {
        PaladinResources.record("bfed95638846d6f91ec5c51a54716614");
    }

    public HttpBean() {
        // Type code 2 marks HTTP among the shown address subclasses; TCP passes 0 and UDP passes
        // 1.
        super(2);
    }

    public short getMode() {
        return mode;
    }

    public void setMode(short mode) {
        this.mode = mode;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}

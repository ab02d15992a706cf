/*
 * UDP login address built on AddressBean, with the type code fixed to 1 by its constructor. Its
 * fields match HttpBean's (mode, timeout, user, pass, region, zone, tag), each starting at zero or
 * null with plain accessors and no validation.
 */
package com.sankuai.xm.login.beans;

import com.meituan.android.paladin.PaladinResources;

//udp登录地址信息
public class UdpBean extends AddressBean {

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
        PaladinResources.record("7b6c6250c160b17d76fe97d4bfb98ef0");
    }

    public UdpBean() {
        // Type code 1 identifies UDP here; TCP passes 0 and HTTP passes 2.
        super(1);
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

/*
 * TCP login address built on AddressBean, with the type code fixed to 0 by its constructor. It
 * carries port, ip, host, token and three extra strings, each starting at zero or null and exposed
 * through plain accessors with no validation.
 */
package com.sankuai.xm.login.beans;

import com.meituan.android.paladin.PaladinResources;

//tcp登录地址信息
public class TcpBean extends AddressBean {
    /**
     * Held as a Java short, whose range is -32768 to 32767; this class does no conversion on set
     * or get.
     */
    private short port = 0;
    private String ip = null;
    private String host = null;
    private String token = null;
    //额外参数
    private String extra1 = null;
    private String extra2 = null;
    private String extra3 = null;

    static {
        PaladinResources.record("80808a49d6e19a9ac44eea1a89d2dc4f");
    }

    public TcpBean() {
        // Type code 0 identifies TCP here; UDP passes 1 and HTTP passes 2.
        super(0);
    }

    public short getPort() {
        return port;
    }

    public void setPort(short port) {
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getExtra3() {
        return extra3;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }
}

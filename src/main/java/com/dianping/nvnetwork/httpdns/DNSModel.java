/*
 * Holds one host's resolved IP list plus an interval value, and judges it usable only when the
 * host is non-empty and the IP list is non-null and non-empty.
 */
package com.dianping.nvnetwork.httpdns;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.util.List;

public class DNSModel {
    private String host;
    private long intervalTime;
    private List<String> ips;

    static {
        b.a("2ea44d6541a9060ba88825d7dd937901");
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    /**
     * HttpDNSLuban checks this before caching a model, so a model with host "a.com" and a null or
     * empty list is never stored.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(host) && isIPValid();
    }

    private boolean isIPValid() {
        return ips != null && !ips.isEmpty();
    }

    public void setIp(List<String> ips) {
        this.ips = ips;
    }

    public List<String> getIp() {
        return ips;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public long getIntervalTime() {
        return intervalTime;
    }

}

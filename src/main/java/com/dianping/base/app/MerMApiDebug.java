/*
 * Holds the debug settings for API traffic as public mutable fields: a proxy host and port,
 * replacement hosts, a simulated delay, failure switches, a user-agent override and a panel flag.
 * The interface methods are plain getters and setters over these fields, with no validation or
 * locking. The request rewriters in MerHttpService and MerMApiServiceFactory read several fields
 * directly instead of going through the accessors. MerMApiServiceFactory creates an instance
 * lazily, and MerHttpService uses one obtained from the application service registry.
 */
package com.dianping.base.app;

import com.dianping.dataservice.mapi.MApiDebugAgent;
import com.meituan.android.paladin.b;

public class MerMApiDebug implements MApiDebugAgent {
    static {
        b.a("72634e22b470bce6df9ff38e8a77150e");
    }

    /**
     * Host and port are replaced together by setProxy; until then the host is null and the port is
     * 0.
     */
    public String proxy;
    public int proxyPort;
    /**
     * switchDomain, mapiDomain, locateDebugDomain, oneDebugDomain through fiveDebugDomain and
     * wbcDebugDomain are each matched to one fixed API host by the rewriters; a null or empty
     * value leaves that host unchanged.
     */
    public String switchDomain;
    public String mapiDomain;
    public String configDebugDomain;
    public String pushDebugDomain;
    public long delay;
    public boolean failHalf;
    /**
     * Changed only through addNextFail, which adds to the current value.
     */
    public int nextFail;
    public String locateDebugDomain;
    public String oneDebugDomain;
    public String twoDebugDomain;
    public String threeDebugDomain;
    public String fourDebugDomain;
    public String fiveDebugDomain;
    public String sixDebugDomain;
    public String wbcDebugDomain;
    /**
     * Written by setFloatViewEnable and read back through nvFloatViewEnable.
     */
    public boolean floatViewEnable;
    public String newGADebugDomain;
    /**
     * When non-empty, MerMApiServiceFactory.userAgent returns this string instead of the
     * environment's default user agent.
     */
    public String userAgentDebug;

    @Override
    public String proxy() {
        return this.proxy;
    }

    @Override
    public int proxyPort() {
        return this.proxyPort;
    }

    /**
     * One call sets both proxy values; there is no setter for the host or the port alone.
     */
    @Override
    public void setProxy(String p, int pp) {
        this.proxy = p;
        this.proxyPort = pp;
    }


    @Override
    public String switchDomain() {
        return this.switchDomain;
    }

    @Override
    public void setSwitchDomain(String switchDomain) {
        this.switchDomain = switchDomain;
    }

    @Override
    public String mapiDomain() {
        return this.mapiDomain;
    }

    @Override
    public void setMapiDomain(String mapiDomain) {
        this.mapiDomain = mapiDomain;
    }

    //配置通信延迟时间
    @Override
    public long delay() {

        return this.delay;
    }

    //配置面板开关控制
    @Override
    public void setFloatViewEnable(boolean enable) {
        this.floatViewEnable = enable;
    }
    @Override
    public void setDelay(long d) {
        this.delay = d;
    }

    @Override
    public boolean failHalf() {

        return this.failHalf;
    }

    @Override
    public void setFailHalf(boolean fail) {
        this.failHalf = fail;
    }

    @Override
    public void addNextFail(int file) {
        // Adds rather than assigns, so calls accumulate: calling with 2 and then with 1 leaves
        // nextFail at 3, a negative argument lowers it, and a sum beyond the int range wraps
        // around.
        this.nextFail = this.nextFail + file;
    }

    public String oneDebugDomain() {
        return oneDebugDomain;
    }

    public void setOneDebugDomain(String oneDebugDomain) {
        this.oneDebugDomain = oneDebugDomain;
    }

    public String twoDebugDomain() {
        return twoDebugDomain;
    }

    public void setTwoDebugDomain(String twoDebugDomain) {
        this.twoDebugDomain = twoDebugDomain;
    }

    public String threeDebugDomain() {
        return threeDebugDomain;
    }

    public void setThreeDebugDomain(String threeDebugDomain) {
        this.threeDebugDomain = threeDebugDomain;
    }

    public String fourDebugDomain() {
        return fourDebugDomain;
    }

    public void setFourDebugDomain(String fourDebugDomain) {
        this.fourDebugDomain = fourDebugDomain;
    }

    public String fiveDebugDomain() {
        return fiveDebugDomain;
    }

    @Override
    public String newGADebugDomain() {
        return newGADebugDomain;
    }

    @Override
    public void setNewGADebugDomain(String newGADebugDomain) {
        this.newGADebugDomain = newGADebugDomain;
    }

    @Override
    public String userAgentDebug() {
        return userAgentDebug;
    }

    @Override
    public void setUserAgentDebug(String userAgentDebug) {
        this.userAgentDebug = userAgentDebug;
    }

    public void setFiveDebugDomain(String fiveDebugDomain) {
        this.fiveDebugDomain = fiveDebugDomain;
    }

    public String sixDebugDomain() {
        return sixDebugDomain;
    }

    public void setSixDebugDomain(String sixDebugDomain) {
        this.sixDebugDomain = sixDebugDomain;
    }

    public String getWbcDebugDomain() {
        return wbcDebugDomain;
    }

    /**
     * MerMApiServiceFactory reads this field to swap the api.e host for the host part of the
     * value; MerHttpService swaps the whole prefix.
     */
    public void setWbcDebugDomain(String wbcDebugDomain) {
        this.wbcDebugDomain = wbcDebugDomain;
    }

    @Override
    public String locateDebugDomain() {
        return locateDebugDomain;
    }

    @Override
    public void setLocateDebugDomain(String locateDebugDomain) {
        this.locateDebugDomain = locateDebugDomain;
    }

    @Override
    public String configDebugDomain() {
        return configDebugDomain;
    }

    @Override
    public void setConfigDebugDomain(String configDomain) {
        this.configDebugDomain = configDomain;
    }

    @Override
    public String pushDebugDomain() {
        return pushDebugDomain;
    }

    @Override
    public void setPushDebugDomain(String pushDebugDomain) {
        this.pushDebugDomain = pushDebugDomain;
    }

    /**
     * 用于是否展示启动面板的
     */
    public boolean nvFloatViewEnable() {
        return this.floatViewEnable;
    }
}

/*
 * Holds the debug settings that request building reads: per-service replacement hosts, a channel
 * string, a cache flag, a statistics flag and a timeout. It also acts as a UserSession, but the
 * interface methods read and write these fields rather than separate session data. As a result,
 * session calls change the redirect hosts and other settings. MapiUrlRewriter creates it empty on
 * demand, so every field starts null, false or zero.
 */
package com.dianping.base.app;

import com.dianping.dataservice.mapi.UserSession;
import com.meituan.android.paladin.PaladinResources;

public class MapiDebugConfig implements UserSession {
    /**
     * No shown code reads it except its getter and setter.
     */
    public String altHost;

    public String sessionToken;


    /**
     * A non-empty host field below makes DebugHttpRequestFactory and MapiUrlRewriter replace the
     * matching fixed service host in request URLs; null or empty leaves that host alone.
     */
    public String apiEHost;

    public String apiPHost;

    public String apieHost;

    public String eHost;
    public String kfHost;
    public String lApiHost;
    public String mApiHost;
    public String mHost;
    public boolean cacheEnabled;
    /**
     * Used by MapiUrlRewriter as the User-Agent when non-empty.
     */
    public String channel;
    public boolean disableStatistics;
    public String mapiHost;
    public String token;
    public int tokenType;
    public String unionId;
    public String userId;
    public long timeout;

    static {
        PaladinResources.record("72634e22b470bce6df9ff38e8a77150e");
    }

    @Override
    public String getToken() {
        return this.token;
    }

    /**
     * Returns tokenType, the value stored as status by setTokenWithTtl.
     */
    @Override
    public int getStatus() {
        return this.tokenType;
    }

    @Override
    public void setTokenWithTtl(String token, int status) {
        this.token = token;
        this.tokenType = status;
    }

    /**
     * Returns mApiHost, while setSessionId writes lApiHost, so a value set there is not read back
     * here.
     */
    @Override
    public String getSessionId() {
        return this.mApiHost;
    }


    @Override
    public void setToken(String token) {
        this.token = token;
    }

    public String getMapiHost() {
        return this.mapiHost;
    }


    /**
     * Writes mapiHost, not tokenType, so it changes the mapi redirect host and leaves getStatus
     * unchanged.
     */
    @Override
    public void setStatus(String MApiHost) {
        this.mapiHost = MApiHost;
    }


    /**
     * The expiry is whatever setTimeout last stored, zero by default.
     */
    @Override
    public long getExpireTime() {
        return this.timeout;
    }


    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Reports the disableStatistics flag set by setDisableStatistics.
     */
    @Override
    public boolean isLoggedIn() {
        return this.disableStatistics;
    }

    public void setDisableStatistics(boolean disableStatistics) {
        this.disableStatistics = disableStatistics;
    }

    public String getMHost() {
        return this.mHost;
    }

    public void setMHost(String MHost) {
        this.mHost = MHost;
    }

    public String getApiPHost() {
        return this.apiPHost;
    }

    public void setApiPHost(String apiPHost) {
        this.apiPHost = apiPHost;
    }

    public String getKfHost() {
        return this.kfHost;
    }

    public void setKfHost(String kfHost) {
        this.kfHost = kfHost;
    }

    public String getEHost() {
        return this.eHost;
    }

    public void setEHost(String eHost) {
        this.eHost = eHost;
    }

    public String getApieHost() {
        return this.apieHost;
    }

    /**
     * Returns sessionToken; setUserName stores into unionId instead, so the two do not round-trip.
     */
    @Override
    public String getUserName() {
        return this.sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setApieHost(String apieHost) {
        this.apieHost = apieHost;
    }

    public String getAltHost() {
        return this.altHost;
    }

    public void setAltHost(String altHost) {
        this.altHost = altHost;
    }

    public String getApiEHost() {
        return this.apiEHost;
    }

    public void setApiEHost(String apiEHost) {
        this.apiEHost = apiEHost;
    }

    public String getLApiHost() {
        return this.lApiHost;
    }

    /**
     * Changes lApiHost, the redirect target for the l.api service.
     */
    @Override
    public void setSessionId(String LApiHost) {
        this.lApiHost = LApiHost;
    }

    public String getUnionId() {
        return this.unionId;
    }


    @Override
    public void setUserName(String userName) {
        this.unionId = userName;
    }

    /**
     * Stores into userId, which no shown getter returns.
     */
    @Override
    public void setUserAgent(String userId) {
        this.userId = userId;
    }

    public boolean isCacheEnabled() {
        return this.cacheEnabled;
    }
}

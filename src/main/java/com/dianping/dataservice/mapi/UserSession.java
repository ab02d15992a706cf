/*
 * Declares the session state the MApi layer reads and writes: a token with an optional
 * time-to-live, status, session id, expiry, login state, user name and user agent.
 */
package com.dianping.dataservice.mapi;

public interface UserSession {
    String getToken();

    void setToken(String token);

    void setTokenWithTtl(String token, int tokenTtl);

    int getStatus();

    void setStatus(String status);

    String getSessionId();

    long getExpireTime();

    boolean isLoggedIn();

    void setSessionId(String sessionId);

    String getUserName();

    void setUserName(String userName);

    void setUserAgent(String userAgent);
}

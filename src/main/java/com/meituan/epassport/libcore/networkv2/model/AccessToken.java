package com.meituan.epassport.libcore.networkv2.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * The token part of a v2 login answer: the access and refresh tokens, and in how many seconds
 * the token should be refreshed and when it expires (0 when not given).
 */
@Keep
public class AccessToken implements Serializable {
    private String accessToken;
    private String refreshToken;
    private long expireIn;
    private long refreshIn;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpireIn() {
        return expireIn;
    }

    public void setExpireIn(long expireIn) {
        this.expireIn = expireIn;
    }

    public long getRefreshIn() {
        return refreshIn;
    }

    public void setRefreshIn(long refreshIn) {
        this.refreshIn = refreshIn;
    }
}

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

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpireIn() {
        return expireIn;
    }

    public long getRefreshIn() {
        return refreshIn;
    }

}

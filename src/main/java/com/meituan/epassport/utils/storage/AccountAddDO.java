/*
 * Value object for one saved account: a login name, access and refresh tokens and two integer
 * periods. Gson maps the token and period fields to snake_case JSON keys when PassportStorage
 * writes the account map.
 */
package com.meituan.epassport.utils.storage;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * @desc 快速添加账号公用保存的信息Model
 */
public final class AccountAddDO {

    private String login;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("expire_in")
    private int expireIn;

    @SerializedName("refresh_in")
    private int refreshIn;

    public AccountAddDO(String login, String accessToken, String refreshToken,
                        int expireIn, int refreshIn) {
        this.login = login;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expireIn = expireIn;
        this.refreshIn = refreshIn;
    }

    /**
     * Short form for accounts without refresh data: the refresh token becomes an empty string and
     * both periods become 0.
     */
    public AccountAddDO(String login, String accessToken) {
        this.login = login;
        this.accessToken = accessToken;
        this.refreshToken = "";
        this.expireIn = 0;
        this.refreshIn = 0;
    }

    public String getLogin() {
        return login;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getExpireIn() {
        return expireIn;
    }

    public int getRefreshIn() {
        return refreshIn;
    }

    /**
     * True when the login or the access token is null or empty; saveData drops such records, so it
     * never stores one that lacks either.
     */
    boolean isEmpty() {
        return TextUtils.isEmpty(login) || TextUtils.isEmpty(accessToken);
    }
}

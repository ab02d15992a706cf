/*
 * Holds the user module of the wallet home page as a Serializable @JsonBean with plain getters and
 * setters. It stores the avatar image URL, nickname, authentication text, whether a payment
 * password exists, whether a mobile number is bound, the mobile number and a real-name URL.
 */
package com.meituan.android.wallet.index.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/**
 * 钱包首页用户模块信息
 */
@JsonBean
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("nickName")
    private String nickName;

    @SerializedName("authDesc")
    private String authDesc;

    /**
     * As primitives, these two flags read false when never set; their accessors are named
     * getIfHasPassword and getIfBindMobile, not with an is prefix.
     */
    @SerializedName("ifHasPassword")
    private boolean ifHasPassword;

    @SerializedName("ifBindMobile")
    private boolean ifBindMobile;

    @SerializedName("mobile")
    private String mobile;

    private String realnameUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAuthDesc() {
        return authDesc;
    }

    public void setAuthDesc(String authDesc) {
        this.authDesc = authDesc;
    }

    public boolean getIfHasPassword() {
        return this.ifHasPassword;
    }

    public void setIfHasPassword(boolean ifHasPassword) {
        this.ifHasPassword = ifHasPassword;
    }

    public boolean getIfBindMobile() {
        return this.ifBindMobile;
    }

    public void setIfBindMobile(boolean ifBindMobile) {
        this.ifBindMobile = ifBindMobile;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRealnameurl() {
        return this.realnameUrl;
    }

    public void setRealnameurl(String realnameurl) {
        this.realnameUrl = realnameurl;
    }

}

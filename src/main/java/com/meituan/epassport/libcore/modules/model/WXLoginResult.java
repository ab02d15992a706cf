/*
 * Parcelable holder for the access token and refresh token from a WX login, so the pair can be
 * passed between Android components.
 */
package com.meituan.epassport.libcore.modules.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.meituan.android.paladin.PaladinResources;

/**
 * 微信登录返回实体类
 */

@Keep
public class WXLoginResult implements Parcelable {

    private String accessToken;
    private String refreshToken;

    static {
        PaladinResources.register("af52a74b5d615bf89553442a3ab6b0cb");
    }

    /**
     * Reads accessToken first and refreshToken second, mirroring writeToParcel; the two orders
     * must stay identical or the tokens swap.
     */
    protected WXLoginResult(Parcel in) {
        accessToken = in.readString();
        refreshToken = in.readString();
    }

    /**
     * Android requires this exact field name; createFromParcel delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<WXLoginResult> CREATOR = new Creator<WXLoginResult>() {
        @Override
        public com.meituan.epassport.libcore.modules.model.WXLoginResult createFromParcel(Parcel in) {
            return new com.meituan.epassport.libcore.modules.model.WXLoginResult(in);
        }

        @Override
        public com.meituan.epassport.libcore.modules.model.WXLoginResult[] newArray(int size) {
            return new com.meituan.epassport.libcore.modules.model.WXLoginResult[size];
        }
    };

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken);
        dest.writeString(refreshToken);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}

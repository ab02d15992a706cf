/*
 * Holds the host app's logged-in user for mini-apps and passes it between processes as a
 * Parcelable. The seven string fields are written to a Parcel and read back in one fixed order,
 * and isLogin treats any non-empty token as logged in.
 */
package com.meituan.doraemon.api.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The host's user as mini-apps see it. It crosses processes as a Parcelable; an empty instance
 * (no token) stands for "not logged in".
 */
public class MCUserInfo implements Parcelable {

    /**
     * Android uses this to rebuild instances from a Parcel and to create typed arrays of them.
     */
    public static final Creator<MCUserInfo> CREATOR = new Creator<MCUserInfo>() {
        @Override
        public MCUserInfo createFromParcel(Parcel source) {
            return new MCUserInfo(source);
        }

        @Override
        public MCUserInfo[] newArray(int size) {
            return new MCUserInfo[size];
        }
    };

    /**
     * The fields are public, so callers can set them directly as well as through the setters, and
     * any of them may be null.
     */
    public String token;
    public String accountId;
    public String userName;
    public String mobile;
    public String interCode;
    public String accountType;
    public String expandJSONStr;

    public MCUserInfo() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, since a Parcel carries no field names; a
     * field added to one method needs the same place in the other.
     */
    protected MCUserInfo(Parcel in) {
        this.token = in.readString();
        this.accountId = in.readString();
        this.userName = in.readString();
        this.mobile = in.readString();
        this.interCode = in.readString();
        this.accountType = in.readString();
        this.expandJSONStr = in.readString();
    }

    /**
     * Null and empty tokens both count as logged out.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(token);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getInterCode() {
        return interCode;
    }

    public void setInterCode(String interCode) {
        this.interCode = interCode;
    }

    /**
     * accountType has no setter; it is filled from a Parcel or through the public field.
     */
    public String getAccountType() {
        return accountType;
    }

    public String getExpandJSONStr() {
        return expandJSONStr;
    }

    public void setExpandJSONStr(String expandJSONStr) {
        this.expandJSONStr = expandJSONStr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.token);
        dest.writeString(this.accountId);
        dest.writeString(this.userName);
        dest.writeString(this.mobile);
        dest.writeString(this.interCode);
        dest.writeString(this.accountType);
        dest.writeString(this.expandJSONStr);
    }
}

/*
 * Carries a merchant's poiId, merchantName and expandJSONStr between Android components as a
 * Parcelable; writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.meituan.doraemon.api.merchant;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;

public class MCMerchantInfo implements Parcelable {
    static {
        b.a("0b7d813b4dad57582a813e83d124bf92");
    }
    /**
     * Used by the Android framework to rebuild instances from a Parcel; newArray returns an array
     * of nulls of the requested size.
     */
    public static final Creator<MCMerchantInfo> CREATOR = new Creator<MCMerchantInfo>() {
        @Override
        public MCMerchantInfo createFromParcel(Parcel source) {
            return new MCMerchantInfo(source);
        }

        @Override
        public MCMerchantInfo[] newArray(int size) {
            return new MCMerchantInfo[size];
        }
    };

    /**
     * Package-private, so same-package code can set them without the setters; each may be null,
     * which writeString and readString carry through.
     */
    String poiId;
    String merchantName;
    String expandJSONStr;

    public MCMerchantInfo(){

    }

    //setters and getters
    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getExpandJSONStr() {
        return expandJSONStr;
    }

    public void setExpandJSONStr(String expandJSONStr) {
        this.expandJSONStr = expandJSONStr;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.poiId);
        dest.writeString(this.merchantName);
        dest.writeString(this.expandJSONStr);
    }

    /**
     * Reads in the order writeToParcel wrote: poiId, merchantName, then expandJSONStr; reordering
     * either side would put values into the wrong fields.
     */
    protected MCMerchantInfo(Parcel in) {
        this.poiId = in.readString();
        this.merchantName = in.readString();
        this.expandJSONStr = in.readString();
    }
}

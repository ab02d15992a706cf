/*
 * Holds a merchant's poiId and name so Android can pass them between components as a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.meituan.doraemon.merchant;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;

public class MCMerchantInfo implements Parcelable {
    static {
        b.a("71f81cdddbabaf193a5a7542b24a73f4");
    }

    /**
     * Parcelable requires this field. It rebuilds an instance through the Parcel constructor.
     */
    public static final Parcelable.Creator<MCMerchantInfo> CREATOR = new Parcelable.Creator<MCMerchantInfo>() {
        @Override
        public MCMerchantInfo createFromParcel(Parcel source) {
            return new MCMerchantInfo(source);
        }

        @Override
        public MCMerchantInfo[] newArray(int size) {
            return new MCMerchantInfo[size];
        }
    };

    String poiId;
    String merchantName;

    public MCMerchantInfo() {

    }

    /**
     * Reads the fields in the order writeToParcel writes them, poiId then merchantName. Swapping
     * either side would exchange the two values.
     */
    protected MCMerchantInfo(Parcel in) {
        this.poiId = in.readString();
        this.merchantName = in.readString();
    }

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

    @Override
    public int describeContents() {
        // Zero means no file descriptors or other special objects are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.poiId);
        dest.writeString(this.merchantName);
    }
}

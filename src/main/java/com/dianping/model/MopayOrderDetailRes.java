/*
 * Holds nine String fields for one order's detail, filled from the archive stream by decode or
 * from a Parcel. Every field is a String, so both paths use only string readers and writers. The
 * Parcel order begins comment, serialNumber, originAmountStr and must match between writeToParcel
 * and the private constructor. Five keys, 0x192f, 0x9c78, 0x2d83, 0xb2c5 and 0xdcb4, match those
 * used in MopayOrderArrayDo for the fields of the same name.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MopayOrderDetailRes implements Parcelable, Decoding {

    static {
        b.a("ea3c88c63ac4b9519788ed4b590bd0a0");
    }

    public static final DecodingFactory<MopayOrderDetailRes> DECODER = new DecodingFactory<MopayOrderDetailRes>() {
        public MopayOrderDetailRes[] createArray(int size) {
            return (new MopayOrderDetailRes[size]);
        }

        public MopayOrderDetailRes createInstance(int type) {
            // Only tag 0x52e7 creates an instance; any other tag gives null.
            if (type == 0x52e7) {
                return new MopayOrderDetailRes();
            }
            return null;
        }

    };
    public static final Parcelable.Creator<MopayOrderDetailRes> CREATOR = new Parcelable.Creator<MopayOrderDetailRes>() {

        public MopayOrderDetailRes[] newArray(int size) {
            return (new MopayOrderDetailRes[size]);
        }

        public MopayOrderDetailRes createFromParcel(Parcel source) {
            return new MopayOrderDetailRes(source);
        }

    };
    public String commissionAmountStr;
    public String comment;
    public String huiAmountStr;
    public String originAmountStr;
    public String serialNumber;
    public String settleAmountStr;
    public String shopName;
    public String tradeTimeStr;
    public String userPayAmountStr;

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver decoder)
            throws ArchiveException
    {
        while (true) {
            int memType = decoder.readMemberHash16();
            if (memType <= 0) {
                // Decoding ends at the first non-positive key, and members can arrive in any
                // order. For example, a stream that sends 0x2d83, then 0x1de1, then 0 sets
                // shopName, then comment, and returns.
                return;
            }
            switch (memType) {
            case 0x8cb9:
                this.commissionAmountStr = decoder.readString();
                break;
            case 0xb7a7:
                this.huiAmountStr = decoder.readString();
                break;
            case 0x1de1:
                this.comment = decoder.readString();
                break;
            case 0x192f:
                this.tradeTimeStr = decoder.readString();
                break;
            case 0x9c78:
                this.settleAmountStr = decoder.readString();
                break;
            case 0x2d83:
                this.shopName = decoder.readString();
                break;
            case 0xb2c5:
                this.userPayAmountStr = decoder.readString();
                break;
            case 0xdcb4:
                this.serialNumber = decoder.readString();
                break;
            case 0x2918:
                this.originAmountStr = decoder.readString();
                break;
            // Unrecognised keys go to skipAnyObject and leave all nine fields as they were.
            default:
                decoder.skipAnyObject();
                break;
            }
        }
    }

    /**
     * Because every field is a String, an order mismatch between this method and the constructor
     * would not fail at runtime; it would put values into the wrong fields.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(comment);
        parcel.writeString(serialNumber);
        parcel.writeString(originAmountStr);
        parcel.writeString(tradeTimeStr);
        parcel.writeString(shopName);
        parcel.writeString(settleAmountStr);
        parcel.writeString(commissionAmountStr);
        parcel.writeString(huiAmountStr);
        parcel.writeString(userPayAmountStr);
    }

    public MopayOrderDetailRes() {
    }

    /**
     * Mirrors writeToParcel exactly, so the nine reads must stay in the same sequence.
     */
    private MopayOrderDetailRes(Parcel in) {
        comment = in.readString();
        serialNumber = in.readString();
        originAmountStr = in.readString();
        tradeTimeStr = in.readString();
        shopName = in.readString();
        settleAmountStr = in.readString();
        commissionAmountStr = in.readString();
        huiAmountStr = in.readString();
        userPayAmountStr = in.readString();
    }
}

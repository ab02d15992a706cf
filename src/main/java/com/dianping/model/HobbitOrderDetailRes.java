/*
 * Holds the detail of one order: shop, trade time, description and id, plus an amount breakdown
 * (origin, paid, merchant and mTDP deductions, commission and settlement), all kept as strings.
 * decode assigns each field from an archive stream by its member hash and skips any other member.
 * The Parcel path writes and reads the ten strings in one fixed sequence. Several hashes match
 * those in HobbitOrderArrayDo for fields of the same name, such as 45765 for userPayAmountStr and
 * 38828 for orderId.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class HobbitOrderDetailRes implements Parcelable, Decoding {

    static {
        b.a("db24c1a1ffa21cb6885f719f821ea997");
    }

    public static final DecodingFactory<HobbitOrderDetailRes> DECODER = new DecodingFactory<HobbitOrderDetailRes>() {

        public HobbitOrderDetailRes[] createArray(int size) {
            return (new HobbitOrderDetailRes[size]);
        }


        // Any type code other than the listed one returns null.
        public HobbitOrderDetailRes createInstance(int type) {
            switch (type) {
                case 0x35EA:
                    return new HobbitOrderDetailRes();
            }
            return null;
        }

    };
    public static final Creator<HobbitOrderDetailRes> CREATOR = new Creator<HobbitOrderDetailRes>() {

        public HobbitOrderDetailRes createFromParcel(Parcel source) {
            return new HobbitOrderDetailRes(source);
        }


        public HobbitOrderDetailRes[] newArray(int size) {
            return new HobbitOrderDetailRes[size];
        }

    };
    public String userPayAmountStr;
    public String merchantDeductAmountStr;
    public String mTDPDeductAmountStr;
    public String commissionAmountStr;
    public String settleAmountStr;
    public String shopName;
    public String tradeTimeStr;
    public String originAmountStr;
    public String orderId;
    public String orderDesc;

    /**
     * Every known member is read with readString, so a missing member leaves its field null rather
     * than set to some text, and callers showing these values may see null.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                break;
            }
            switch (memberHash) {
                default:
                    // Skipped members are consumed whole, so decoding continues with the next
                    // hash.
                    unarchiver.skipAnyObject();
                    break;
                case 10520:
                    this.originAmountStr = unarchiver.readString();
                    break;
                case 45765:
                    this.userPayAmountStr = unarchiver.readString();
                    break;
                case 40056:
                    this.settleAmountStr = unarchiver.readString();
                    break;
                case 43770:
                    this.merchantDeductAmountStr = unarchiver.readString();
                    break;
                case 11651:
                    this.shopName = unarchiver.readString();
                    break;
                case 37106:
                    this.mTDPDeductAmountStr = unarchiver.readString();
                    break;
                case 36025:
                    this.commissionAmountStr = unarchiver.readString();
                    break;
                case 6447:
                    this.tradeTimeStr = unarchiver.readString();
                    break;
                case 38828:
                    this.orderId = unarchiver.readString();
                    break;
                case 41676:
                    this.orderDesc = unarchiver.readString();
                    break;
            }
        }
    }

    /**
     * All ten fields are strings, written in declaration order from userPayAmountStr to orderDesc.
     * writeString accepts null, and readString returns it as null.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(userPayAmountStr);
        parcel.writeString(merchantDeductAmountStr);
        parcel.writeString(mTDPDeductAmountStr);
        parcel.writeString(commissionAmountStr);
        parcel.writeString(settleAmountStr);
        parcel.writeString(shopName);
        parcel.writeString(tradeTimeStr);
        parcel.writeString(originAmountStr);
        parcel.writeString(orderId);
        parcel.writeString(orderDesc);
    }

    public HobbitOrderDetailRes() {
    }

    /**
     * The order must match writeToParcel one to one. Because every value is a string, a mismatch
     * would not throw; it would, for example, put the merchant deduction into the mTDP deduction
     * field.
     */
    private HobbitOrderDetailRes(Parcel parcel) {
        userPayAmountStr = parcel.readString();
        merchantDeductAmountStr = parcel.readString();
        mTDPDeductAmountStr = parcel.readString();
        commissionAmountStr = parcel.readString();
        settleAmountStr = parcel.readString();
        shopName = parcel.readString();
        tradeTimeStr = parcel.readString();
        originAmountStr = parcel.readString();
        orderId = parcel.readString();
        orderDesc = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }
}

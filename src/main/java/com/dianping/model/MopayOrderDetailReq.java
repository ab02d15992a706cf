/*
 * Holds three values, tradeType, orderId and accountTimeStr, filled from the archive stream by
 * decode or from a Parcel. The Parcel order is accountTimeStr, tradeType, orderId. It differs from
 * the decode switch order and must stay the same in writeToParcel and in the private constructor.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MopayOrderDetailReq implements Parcelable, Decoding {

    static {
        b.a("693ec0041b6d4274462182a04b0fb601");
    }

    public static final DecodingFactory<MopayOrderDetailReq> DECODER = new DecodingFactory<MopayOrderDetailReq>() {
        public MopayOrderDetailReq[] createArray(int size) {
            return (new MopayOrderDetailReq[size]);
        }

        public MopayOrderDetailReq createInstance(int type) {
            // Tag 0x52e5 is the only one that creates an instance; 0x52e7 belongs to
            // MopayOrderDetailRes.
            if (type == 0x52e5) {
                return new MopayOrderDetailReq();
            }
            return null;
        }

    };
    public static final Parcelable.Creator<MopayOrderDetailReq> CREATOR = new Parcelable.Creator<MopayOrderDetailReq>() {

        public MopayOrderDetailReq[] newArray(int size) {
            return (new MopayOrderDetailReq[size]);
        }

        public MopayOrderDetailReq createFromParcel(Parcel source) {
            return new MopayOrderDetailReq(source);
        }

    };
    public String accountTimeStr;
    public String orderId;
    public int tradeType;

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver decoder)
            throws ArchiveException
    {
        while (true) {
            int memType = decoder.readMemberHash16();
            // A non-positive key ends decoding; members that are missing leave tradeType at 0 and
            // the strings null on a new instance.
            if (memType <= 0) {
                return;
            }
            switch (memType) {
            case 0x66cc:
                this.tradeType = decoder.readInt();
                break;
            case 0x97ac:
                // orderId is a String in this class, so key 0x97ac is read with readString; the
                // int field of the same name in MopayOrderArrayDo cannot be swapped in for it.
                this.orderId = decoder.readString();
                break;
            case 0xc197:
                this.accountTimeStr = decoder.readString();
                break;
            default:
                decoder.skipAnyObject();
                break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(accountTimeStr);
        parcel.writeInt(tradeType);
        parcel.writeString(orderId);
    }

    public MopayOrderDetailReq() {
    }

    private MopayOrderDetailReq(Parcel in) {
        accountTimeStr = in.readString();
        tradeType = in.readInt();
        orderId = in.readString();
    }
}

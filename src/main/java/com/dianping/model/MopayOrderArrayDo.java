/*
 * Carries one order row of twelve fields, mixing strings with int and long values, and serves as
 * the element type of MopayOrderListRes.list. decode sets fields by member key in whatever order
 * the stream sends them, while the Parcel path uses its own fixed order starting with voucherId,
 * shopId and newOrderId. Several keys, such as 0x192f for tradeTimeStr and 0xdcb4 for
 * serialNumber, match those in MopayOrderDetailRes, and 0x66cc maps to tradeType here and in
 * MopayOrderDetailReq.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MopayOrderArrayDo implements Parcelable, Decoding {

    static {
        b.a("5b498fec840fc2dcfbbb392d0a641c6c");
    }

    public static final DecodingFactory<MopayOrderArrayDo> DECODER = new DecodingFactory<MopayOrderArrayDo>() {
        public MopayOrderArrayDo[] createArray(int size) {
            return (new MopayOrderArrayDo[size]);
        }

        public MopayOrderArrayDo createInstance(int type) {
            // Only tag 0xad02 yields a new instance; any other tag gives null.
            if (type == 0xad02) {
                return new MopayOrderArrayDo();
            }
            return null;
        }

    };
    public static final Parcelable.Creator<MopayOrderArrayDo> CREATOR = new Parcelable.Creator<MopayOrderArrayDo>() {

        public MopayOrderArrayDo[] newArray(int size) {
            return (new MopayOrderArrayDo[size]);
        }

        public MopayOrderArrayDo createFromParcel(Parcel source) {
            return new MopayOrderArrayDo(source);
        }

    };
    public String accountId;
    public String amountComment;
    public long newOrderId;
    public int orderId;
    public String serialNumber;
    public String settleAmountStr;
    public int shopId;
    public String shopName;
    public String tradeTimeStr;
    public int tradeType;
    public String userPayAmountStr;
    public int voucherId;

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver decoder)
            throws ArchiveException
    {
        while (true) {
            int memType = decoder.readMemberHash16();
            if (memType <= 0) {
                return;
            }
            switch (memType) {
            case 0x192f:
                this.tradeTimeStr = decoder.readString();
                break;
            case 0x2d83:
                this.shopName = decoder.readString();
                break;
            case 0x9c78:
                this.settleAmountStr = decoder.readString();
                break;
            case 0x795e:
                this.shopId = decoder.readInt();
                break;
            case 0x97ac:
                // Key 0x97ac is read as an int here, whereas MopayOrderDetailReq reads the same
                // key as a string, so each class expects its own encoding of that member.
                this.orderId = decoder.readInt();
                break;
            case 0xb2c5:
                this.userPayAmountStr = decoder.readString();
                break;
            case 0xf938:
                // newOrderId is the only long field, and it uses readLong here and writeLong and
                // readLong on the Parcel path.
                this.newOrderId = decoder.readLong();
                break;
            case 0x66cc:
                this.tradeType = decoder.readInt();
                break;
            case 0xdcb4:
                this.serialNumber = decoder.readString();
                break;
            case 0xd683:
                this.accountId = decoder.readString();
                break;
            case 0x71f8:
                this.voucherId = decoder.readInt();
                break;
            case 0xbf37:
                this.amountComment = decoder.readString();
                break;
            default:
                decoder.skipAnyObject();
                break;
            }
        }
    }

    /**
     * The write order here differs from the decode switch order; it only has to match the private
     * constructor line for line. For example, swapping voucherId and shopId on one side only would
     * quietly exchange their values.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(voucherId);
        parcel.writeInt(shopId);
        parcel.writeLong(newOrderId);
        parcel.writeString(accountId);
        parcel.writeString(serialNumber);
        parcel.writeString(amountComment);
        parcel.writeString(tradeTimeStr);
        parcel.writeInt(tradeType);
        parcel.writeString(shopName);
        parcel.writeString(settleAmountStr);
        parcel.writeString(userPayAmountStr);
        parcel.writeInt(orderId);
    }

    public MopayOrderArrayDo() {
    }

    /**
     * Reads the twelve values back in exactly the order writeToParcel wrote them: four ints, one
     * long and seven strings, interleaved as listed.
     */
    private MopayOrderArrayDo(Parcel in) {
        voucherId = in.readInt();
        shopId = in.readInt();
        newOrderId = in.readLong();
        accountId = in.readString();
        serialNumber = in.readString();
        amountComment = in.readString();
        tradeTimeStr = in.readString();
        tradeType = in.readInt();
        shopName = in.readString();
        settleAmountStr = in.readString();
        userPayAmountStr = in.readString();
        orderId = in.readInt();
    }
}

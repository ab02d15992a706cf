/*
 * Holds one record of three int fields and six string fields, with amounts kept as text. decode
 * fills it from an archive by member key in stream order, and any field the stream lacks keeps its
 * default. The parcel path is positional: writeToParcel writes shopId and voucherId, then the six
 * strings, then tradeType. The private constructor must read in exactly that sequence.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class KtvOrderArrayDo implements Parcelable, Decoding {

    static {
        b.a("b56c5e3aa20d57c5994d8b895cf30369");
    }

    public static final DecodingFactory<KtvOrderArrayDo> DECODER = new DecodingFactory<KtvOrderArrayDo>() {
        @Override
        public KtvOrderArrayDo[] createArray(int size) {
            return new KtvOrderArrayDo[size];
        }

        @Override
        public KtvOrderArrayDo createInstance(int type) {
            // Tag 22910 is the only one that yields an instance; others give null.
            if (type == 22910) {
                return new KtvOrderArrayDo();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<KtvOrderArrayDo> CREATOR = new Parcelable.Creator<KtvOrderArrayDo>() {
        @Override
        public KtvOrderArrayDo createFromParcel(Parcel parcel) {
            return new KtvOrderArrayDo(parcel);
        }

        @Override
        public KtvOrderArrayDo[] newArray(int size) {
            return new KtvOrderArrayDo[size];
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Nine keys are recognized. Keys 26316, 29176 and 31070 read ints into tradeType,
        // voucherId and shopId, and the other six read strings. Amounts such as settleAmountStr
        // and userPayAmountStr stay strings, so any arithmetic on them must parse them first.
        for (int key = unarchiver.readMemberHash16(); key > 0; key = unarchiver.readMemberHash16()) {
            switch(key) {
            case 11651:
                this.shopName = unarchiver.readString();
                break;
            case 26316:
                this.tradeType = unarchiver.readInt();
                break;
            case 29176:
                this.voucherId = unarchiver.readInt();
                break;
            case 31070:
                this.shopId = unarchiver.readInt();
                break;
            case 40056:
                this.settleAmountStr = unarchiver.readString();
                break;
            case 45765:
                this.userPayAmountStr = unarchiver.readString();
                break;
            case 48951:
                this.amountComment = unarchiver.readString();
                break;
            case 54915:
                this.accountId = unarchiver.readString();
                break;
            case 56500:
                this.serialNumber = unarchiver.readString();
                break;
            default:
                unarchiver.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The two leading ints and the trailing tradeType bracket the six strings. A new field must be
     * written and read at the same position in both this method and the private constructor.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.shopId);
        parcel.writeInt(this.voucherId);
        parcel.writeString(this.accountId);
        parcel.writeString(this.serialNumber);
        parcel.writeString(this.userPayAmountStr);
        parcel.writeString(this.settleAmountStr);
        parcel.writeString(this.shopName);
        parcel.writeString(this.amountComment);
        parcel.writeInt(this.tradeType);
    }

    public KtvOrderArrayDo() {
    }

    /**
     * Mirrors writeToParcel read for read. For example, the fifth read fills userPayAmountStr
     * because it was the fifth value written.
     */
    private KtvOrderArrayDo(Parcel parcel) {
        this.shopId = parcel.readInt();
        this.voucherId = parcel.readInt();
        this.accountId = parcel.readString();
        this.serialNumber = parcel.readString();
        this.userPayAmountStr = parcel.readString();
        this.settleAmountStr = parcel.readString();
        this.shopName = parcel.readString();
        this.amountComment = parcel.readString();
        this.tradeType = parcel.readInt();
    }

    /**
     * 商户id
     * 
     * <p>
     * Type: int
     */
    public int shopId;
    /**
     * 优惠券id
     * 
     * <p>
     * Type: int
     */
    public int voucherId;
    /**
     * 点评通用userId
     * 
     * <p>
     * Type: String
     */
    public String accountId;
    /**
     * 买单请求流水号
     * 
     * <p>
     * Type: String
     */
    public String serialNumber;
    /**
     * 订单需要支付的金额
     * 
     * <p>
     * Type: String
     */
    public String userPayAmountStr;
    /**
     * 总金额
     * 
     * <p>
     * Type: String
     */
    public String settleAmountStr;
    /**
     * 订单所在店铺的名称
     * 
     * <p>
     * Type: String
     */
    public String shopName;
    /**
     * 优惠信息的文字描述
     * 
     * <p>
     * Type: String
     */
    public String amountComment;
    /**
     * <p>
     * Type: int
     */
    public int tradeType;
}

/*
 * Describes one order entry: shop name, trade time and type, description, paid and settled amounts
 * as strings, plus account, order, shop and voucher ids. decode fills the ten fields from an
 * archive stream by member hash. writeToParcel and the private constructor carry the same fields
 * through an Android Parcel in one fixed order. HobbitOrderListRes decodes arrays of this type
 * through DECODER and rebuilds them from a Parcel through CREATOR, so both paths here also serve
 * that list.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class HobbitOrderArrayDo implements Parcelable, Decoding {

    static {
        b.a("401bbb332cb111a16dfe2d0f0318b9b6");
    }

    public static final DecodingFactory<HobbitOrderArrayDo> DECODER = new DecodingFactory<HobbitOrderArrayDo>() {

        public HobbitOrderArrayDo[] createArray(int size) {
            return (new HobbitOrderArrayDo[size]);
        }


        // Only the one listed type code yields an instance; other codes return null.
        public HobbitOrderArrayDo createInstance(int type) {
            switch (type) {
                case 0x5924:
                    return new HobbitOrderArrayDo();
            }
            return null;
        }

    };
    public static final Creator<HobbitOrderArrayDo> CREATOR = new Creator<HobbitOrderArrayDo>() {

        public HobbitOrderArrayDo createFromParcel(Parcel source) {
            return new HobbitOrderArrayDo(source);
        }


        public HobbitOrderArrayDo[] newArray(int size) {
            return new HobbitOrderArrayDo[size];
        }

    };
    public int tradeType;
    public String shopName;
    public String tradeTimeStr;
    public String orderDesc;
    /**
     * Amounts arrive as strings from readString, so this class does no numeric parsing or rounding
     * of them.
     */
    public String userPayAmountStr;
    public String settleAmountStr;
    public String accountId;
    public String orderId;
    public int shopId;
    public int voucherId;

    /**
     * Ints and strings are assigned by hash; for example, 31070 sets shopId and 38828 sets
     * orderId. A member that never appears leaves its int at 0 and its string null.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                break;
            }
            switch (memberHash) {
                default:
                    // Unknown members are consumed with skipAnyObject before the next hash is
                    // read, so one unrecognised member does not stop the rest from decoding.
                    unarchiver.skipAnyObject();
                    break;
                case 31070:
                    this.shopId = unarchiver.readInt();
                    break;
                case 29176:
                    this.voucherId = unarchiver.readInt();
                    break;
                case 45765:
                    this.userPayAmountStr = unarchiver.readString();
                    break;
                case 6447:
                    this.tradeTimeStr = unarchiver.readString();
                    break;
                case 26316:
                    this.tradeType = unarchiver.readInt();
                    break;
                case 11651:
                    this.shopName = unarchiver.readString();
                    break;
                case 54915:
                    this.accountId = unarchiver.readString();
                    break;
                case 40056:
                    this.settleAmountStr = unarchiver.readString();
                    break;
                case 41676:
                    this.orderDesc = unarchiver.readString();
                    break;
                case 38828:
                    this.orderId = unarchiver.readString();
                    break;
            }
        }
    }

    /**
     * Writes tradeType, then the six strings, then shopId and voucherId, in declaration order. The
     * constructor must read the same sequence.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(tradeType);
        parcel.writeString(shopName);
        parcel.writeString(tradeTimeStr);
        parcel.writeString(orderDesc);
        parcel.writeString(userPayAmountStr);
        parcel.writeString(settleAmountStr);
        parcel.writeString(accountId);
        parcel.writeString(orderId);
        parcel.writeInt(shopId);
        parcel.writeInt(voucherId);
    }


    public HobbitOrderArrayDo() {
    }

    /**
     * Reading must mirror writeToParcel exactly. Because six consecutive fields are strings,
     * reordering any of them would move values into the wrong fields without raising an error.
     */
    private HobbitOrderArrayDo(Parcel parcel) {
        tradeType = parcel.readInt();
        shopName = parcel.readString();
        tradeTimeStr = parcel.readString();
        orderDesc = parcel.readString();
        userPayAmountStr = parcel.readString();
        settleAmountStr = parcel.readString();
        accountId = parcel.readString();
        orderId = parcel.readString();
        shopId = parcel.readInt();
        voucherId = parcel.readInt();
    }

    public int describeContents() {
        return 0;
    }
}

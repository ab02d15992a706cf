/*
 * Decodes one row of sixteen fields (strings, ints and a single boolean) from an archive stream
 * and copies the same fields through a Parcel. TuanSettleGroupDetailRes decodes arrays of these
 * through DECODER and rebuilds them through CREATOR. decode matches values by member key, while
 * the Parcel path depends only on order. writeToParcel and the private constructor list the fields
 * in the same sequence, which differs from both the declaration order and the key order. The keys
 * for isOld, payPlanId, accountId and customerId are the same numbers that
 * TuanSettleGroupDetailReq uses for its fields of those names.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class TuanSettleGroupDetailDo implements Parcelable, Decoding {
    static {
        b.a("4e61f3ff8439bfdff7c6d67c78fc7596");
    }

    public static final DecodingFactory<TuanSettleGroupDetailDo> DECODER =
            new DecodingFactory<TuanSettleGroupDetailDo>() {
                public TuanSettleGroupDetailDo[] createArray(int size) {
                    return new TuanSettleGroupDetailDo[size];
                }

                // Returns a new empty object for the accepted type code only; for any other code
                // the archive reader gets null.
                public TuanSettleGroupDetailDo createInstance(int type) {
                    if (type == 1645) {
                        return new TuanSettleGroupDetailDo();
                    }
                    return null;
                }
            };
    public static final Creator<TuanSettleGroupDetailDo> CREATOR = new Creator<TuanSettleGroupDetailDo>() {
        public TuanSettleGroupDetailDo createFromParcel(Parcel parcel) {
            return new TuanSettleGroupDetailDo(parcel);
        }

        public TuanSettleGroupDetailDo[] newArray(int size) {
            return new TuanSettleGroupDetailDo[size];
        }
    };
    public int accountSettleDetailType;
    public String accountId;
    public int auditType;
    public String comment;
    public int customerId;
    public String dealName;
    public int dealId;
    public int dealQuantity;
    public boolean hasDetail;
    public int isOld;
    public int payPlanId;
    public String shopName;
    public int ticketQuantity;
    public int tuanDeductGroupType;
    public String totalAmountStr;
    public int verifyShopId;

    /**
     * The switch lists keys in ascending order, but the stream may give them in any order, since
     * each pass of the loop handles one key by itself. A key missing from the stream leaves its
     * field at null, 0 or false, and a key given twice keeps the later value. Unknown keys are
     * skipped whole, and a zero or negative key ends the object.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int mb = decoder.readMemberHash16();
            if (mb <= 0) {
                return;
            }
            switch (mb) {
                case 7029:
                    this.dealName = decoder.readString();
                    break;
                case 7649:
                    this.comment = decoder.readString();
                    break;
                case 9759:
                    this.accountSettleDetailType = decoder.readInt();
                    break;
                case 11373:
                    this.verifyShopId = decoder.readInt();
                    break;
                case 11651:
                    this.shopName = decoder.readString();
                    break;
                case 13383:
                    this.isOld = decoder.readInt();
                    break;
                case 14052:
                    this.tuanDeductGroupType = decoder.readInt();
                    break;
                case 19942:
                    this.payPlanId = decoder.readInt();
                    break;
                case 24283:
                    this.ticketQuantity = decoder.readInt();
                    break;
                case 26690:
                    this.totalAmountStr = decoder.readString();
                    break;
                case 28776:
                    this.dealQuantity = decoder.readInt();
                    break;
                case 38823:
                    this.hasDetail = decoder.readBoolean();
                    break;
                case 54915:
                    this.accountId = decoder.readString();
                    break;
                case 56165:
                    this.auditType = decoder.readInt();
                    break;
                case 64811:
                    this.customerId = decoder.readInt();
                    break;
                case 65281:
                    this.dealId = decoder.readInt();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel holds no names or keys, so this order is the format: sixteen writes, matched one
     * for one by the constructor. Adding a field means adding it at the same position on both
     * sides.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.payPlanId);
        out.writeInt(this.tuanDeductGroupType);
        out.writeString(this.comment);
        // hasDetail is stored as an int, 1 for true and 0 for false.
        out.writeInt(this.hasDetail ? 1 : 0);
        out.writeInt(this.accountSettleDetailType);
        out.writeInt(this.isOld);
        out.writeInt(this.dealQuantity);
        out.writeString(this.dealName);
        out.writeInt(this.auditType);
        out.writeInt(this.customerId);
        out.writeInt(this.dealId);
        out.writeString(this.totalAmountStr);
        out.writeInt(this.ticketQuantity);
        out.writeString(this.shopName);
        out.writeInt(this.verifyShopId);
        out.writeString(this.accountId);
    }

    public TuanSettleGroupDetailDo() {}

    private TuanSettleGroupDetailDo(Parcel parcel) {
        // Begins as true and becomes false when the stored int is anything other than 1, mirroring
        // the 1 and 0 written by writeToParcel.
        boolean hasDetailValue = true;
        this.payPlanId = parcel.readInt();
        this.tuanDeductGroupType = parcel.readInt();
        this.comment = parcel.readString();
        if (parcel.readInt() != 1) {
            hasDetailValue = false;
        }
        this.hasDetail = hasDetailValue;
        this.accountSettleDetailType = parcel.readInt();
        this.isOld = parcel.readInt();
        this.dealQuantity = parcel.readInt();
        this.dealName = parcel.readString();
        this.auditType = parcel.readInt();
        this.customerId = parcel.readInt();
        this.dealId = parcel.readInt();
        this.totalAmountStr = parcel.readString();
        this.ticketQuantity = parcel.readInt();
        this.shopName = parcel.readString();
        this.verifyShopId = parcel.readInt();
        this.accountId = parcel.readString();
    }
}

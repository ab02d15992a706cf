/*
 * Holds one settlement group detail record and converts it between two forms. decode fills the
 * eleven public fields from an archive stream in which each member is tagged with a 16-bit hash.
 * writeToParcel and the private Parcel constructor copy the same fields through an Android Parcel
 * in one fixed order, so a change to either side must be made on the other too. DECODER lets an
 * Unarchiver create instances and arrays, and CREATOR does the same for Parcels. Fields whose hash
 * never appears in the stream keep their Java defaults: 0, false or null.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MopaySettleGroupDetailDo implements Parcelable, Decoding {

    public static final DecodingFactory<MopaySettleGroupDetailDo> DECODER = new DecodingFactory<MopaySettleGroupDetailDo>() {
        public MopaySettleGroupDetailDo[] createArray(int size) {
            return new MopaySettleGroupDetailDo[size];
        }

        public MopaySettleGroupDetailDo createInstance(int type) {
            // Only type code 48979 produces an instance. Any other code returns null, so a caller
            // asking this factory for a different type gets no object.
            if (type == 48979) {
                return new MopaySettleGroupDetailDo();
            }
            return null;
        }

    };
    public String comment;

    static {
        b.a("010cf687ce16e1309084c05382db0feb");
        // CREATOR is declared final without a value and is assigned exactly once, here in the
        // static initializer.
        CREATOR = new Parcelable.Creator<MopaySettleGroupDetailDo>() {
            public MopaySettleGroupDetailDo[] newArray(int size) {
                return new MopaySettleGroupDetailDo[size];
            }

            public MopaySettleGroupDetailDo createFromParcel(Parcel source) {
                return new MopaySettleGroupDetailDo(source);
            }

        };
    }

    public int shopId;
    public int auditType;
    public String totalAmountStr;
    public int payPlanId;
    public String accountId;
    public boolean hasDetail;
    public String shopName;
    public int orderQuantity;
    public int isOld;
    public int auditGroupType;
    public static final Parcelable.Creator<MopaySettleGroupDetailDo> CREATOR;

    public void decode(Unarchiver decoder) throws ArchiveException {
        int flag;
        do {
            // A hash of zero or below ends the member list. The method then returns with whatever
            // fields were read up to that point.
            flag = decoder.readMemberHash16();
            if (flag <= 0) {
                return;
            }

            switch (flag) {
                case 7649:
                    this.comment = decoder.readString();
                    break;
                case 7759:
                    this.orderQuantity = decoder.readInt();
                    break;
                case 9831:
                    this.auditGroupType = decoder.readInt();
                    break;
                case 11651:
                    this.shopName = decoder.readString();
                    break;
                case 13383:
                    this.isOld = decoder.readInt();
                    break;
                case 19942:
                    this.payPlanId = decoder.readInt();
                    break;
                case 26690:
                    this.totalAmountStr = decoder.readString();
                    break;
                case 31070:
                    this.shopId = decoder.readInt();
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
                // Unrecognised hashes are skipped rather than rejected, so a stream with extra
                // members still decodes. The skip must consume the whole value, or the next hash
                // read would start in the middle of data.
                default:
                    decoder.skipAnyObject();
                    break;
            }
        } while (true);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // This write order is what the private Parcel constructor reads back. Reordering, adding
        // or dropping a line here without the same change there shifts every later field.
        dest.writeInt(this.auditType);
        dest.writeString(this.comment);
        // The boolean is stored as an int: 1 for true, 0 for false.
        dest.writeInt(this.hasDetail ? 1 : 0);
        dest.writeString(this.totalAmountStr);
        dest.writeString(this.shopName);
        dest.writeInt(this.orderQuantity);
        dest.writeInt(this.shopId);
        dest.writeInt(this.isOld);
        dest.writeInt(this.payPlanId);
        dest.writeString(this.accountId);
        dest.writeInt(this.auditGroupType);
    }

    public MopaySettleGroupDetailDo() {
    }

    private MopaySettleGroupDetailDo(Parcel source) {
        this.auditType = source.readInt();
        this.comment = source.readString();
        // Any int other than 1 reads back as false. Only the exact value 1 written by
        // writeToParcel restores true.
        this.hasDetail = source.readInt() == 1;
        this.totalAmountStr = source.readString();
        this.shopName = source.readString();
        this.orderQuantity = source.readInt();
        this.shopId = source.readInt();
        this.isOld = source.readInt();
        this.payPlanId = source.readInt();
        this.accountId = source.readString();
        this.auditGroupType = source.readInt();
    }

}

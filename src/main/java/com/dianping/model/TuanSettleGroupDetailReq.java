/*
 * Holds six values, five ints and one string, decoded from an archive stream by member key and
 * carried through a Parcel in a fixed order. Its keys for isOld, payPlanId, accountId and
 * customerId are the same numbers that TuanSettleGroupDetailDo uses for those fields; groupMode
 * and pageGroupType have keys of their own. DECODER and CREATOR supply instances for the two
 * paths.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class TuanSettleGroupDetailReq implements Parcelable, Decoding {
    static {
        b.a("a97fb4401ce1acce036bd3d591f27709");
    }

    public static final DecodingFactory<TuanSettleGroupDetailReq> DECODER =
            new DecodingFactory<TuanSettleGroupDetailReq>() {
                public TuanSettleGroupDetailReq[] createArray(int size) {
                    return new TuanSettleGroupDetailReq[size];
                }

                // Hands back a new empty object only for the one accepted type code; every other
                // code gives null.
                public TuanSettleGroupDetailReq createInstance(int type) {
                    if (type == 117) {
                        return new TuanSettleGroupDetailReq();
                    }
                    return null;
                }
            };
    public static final Creator<TuanSettleGroupDetailReq> CREATOR = new Creator<TuanSettleGroupDetailReq>() {
        public TuanSettleGroupDetailReq createFromParcel(Parcel parcel) {
            return new TuanSettleGroupDetailReq(parcel);
        }

        public TuanSettleGroupDetailReq[] newArray(int size) {
            return new TuanSettleGroupDetailReq[size];
        }
    };
    public String accountId;
    public int customerId;
    public int groupMode;
    public int isOld;
    public int pageGroupType;
    public int payPlanId;

    /**
     * Each pass reads one key and sets at most one field, and fields whose keys never arrive keep
     * 0 or null. Unknown keys are consumed by skipAnyObject so the reader stays in step, and the
     * first zero or negative key stops decoding.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int mb = decoder.readMemberHash16();
            if (mb <= 0) {
                return;
            }
            switch (mb) {
                case 13383:
                    this.isOld = decoder.readInt();
                    break;
                case 19942:
                    this.payPlanId = decoder.readInt();
                    break;
                case 29608:
                    this.groupMode = decoder.readInt();
                    break;
                case 54915:
                    this.accountId = decoder.readString();
                    break;
                case 56103:
                    this.pageGroupType = decoder.readInt();
                    break;
                case 64811:
                    this.customerId = decoder.readInt();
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
     * The order here is isOld, payPlanId, accountId, pageGroupType, customerId, groupMode. The
     * private constructor must read in exactly this order, because a Parcel carries no field names
     * and a swap between two ints would go unnoticed.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.isOld);
        out.writeInt(this.payPlanId);
        out.writeString(this.accountId);
        out.writeInt(this.pageGroupType);
        out.writeInt(this.customerId);
        out.writeInt(this.groupMode);
    }

    public TuanSettleGroupDetailReq() {}

    private TuanSettleGroupDetailReq(Parcel parcel) {
        this.isOld = parcel.readInt();
        this.payPlanId = parcel.readInt();
        this.accountId = parcel.readString();
        this.pageGroupType = parcel.readInt();
        this.customerId = parcel.readInt();
        this.groupMode = parcel.readInt();
    }
}

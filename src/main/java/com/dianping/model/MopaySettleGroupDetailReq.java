/*
 * Carries the four values of a settlement group detail request: pageGroupType, isOld, payPlanId
 * and accountId. decode reads hash-tagged members until it meets a non-positive hash.
 * writeToParcel and the private Parcel constructor move the same four fields in one shared order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MopaySettleGroupDetailReq implements Parcelable, Decoding {

    public static final DecodingFactory<MopaySettleGroupDetailReq> DECODER = new DecodingFactory<MopaySettleGroupDetailReq>() {
        public MopaySettleGroupDetailReq[] createArray(int size) {
            return new MopaySettleGroupDetailReq[size];
        }

        public MopaySettleGroupDetailReq createInstance(int type) {
            // Only type code 24225 yields an instance; every other code returns null.
            if (type == 24225) {
                return new MopaySettleGroupDetailReq();
            }
            return null;
        }

    };

    static {
        b.a("34a7d065d2acdaf745e5fc997634a535");
        CREATOR = new Parcelable.Creator<MopaySettleGroupDetailReq>() {
            public MopaySettleGroupDetailReq[] newArray(int size) {
                return new MopaySettleGroupDetailReq[size];
            }

            public MopaySettleGroupDetailReq createFromParcel(Parcel source) {
                return new MopaySettleGroupDetailReq(source);
            }

        };
    }

    public int pageGroupType;
    public int isOld;
    public int payPlanId;
    public String accountId;
    public static final Parcelable.Creator<MopaySettleGroupDetailReq> CREATOR;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The private Parcel constructor reads the fields in exactly this order, so both sides
        // must change together.
        dest.writeInt(this.pageGroupType);
        dest.writeInt(this.isOld);
        dest.writeInt(this.payPlanId);
        dest.writeString(this.accountId);
    }

    public MopaySettleGroupDetailReq() {
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        int flag;
        do {
            flag = decoder.readMemberHash16();
            if (flag <= 0) {
                return;
            }
            // The nested ifs work as a switch: 13383 sets isOld, 19942 sets payPlanId, 54915 sets
            // accountId and 56103 sets pageGroupType. Any other hash is skipped. The first three
            // hashes are the same ones MopaySettleGroupDetailDo uses for its fields of those
            // names.
            if (flag != 13383) {
                if (flag != 19942) {
                    if (flag != 54915) {
                        if (flag != 56103) {
                            decoder.skipAnyObject();
                        } else {
                            this.pageGroupType = decoder.readInt();
                        }
                    } else {
                        this.accountId = decoder.readString();
                    }
                } else {
                    this.payPlanId = decoder.readInt();
                }
            } else {
                this.isOld = decoder.readInt();
            }
        } while (true);
    }

    /**
     * Must mirror writeToParcel. One extra or missing read misaligns every value after it.
     */
    private MopaySettleGroupDetailReq(Parcel source) {
        this.pageGroupType = source.readInt();
        this.isOld = source.readInt();
        this.payPlanId = source.readInt();
        this.accountId = source.readString();
    }

}

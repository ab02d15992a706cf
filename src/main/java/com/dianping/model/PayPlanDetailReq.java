/*
 * Carries an accountId string and two ints, payPlanId and isOld. decode reads them from
 * member-hashed Unarchiver data. The Parcel methods copy them in the order isOld, payPlanId,
 * accountId.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class PayPlanDetailReq implements Parcelable, Decoding {
    public static final DecodingFactory<PayPlanDetailReq> DECODER = new DecodingFactory<PayPlanDetailReq>() {
        @Override
        public final PayPlanDetailReq[] createArray(int i) {
            return new PayPlanDetailReq[i];
        }

        @Override
        public final PayPlanDetailReq createInstance(int i) {
            // Instances are created only for type hash 22210. PayPlanDetailRes accepts a different
            // hash, 22208, so neither decoder builds the other's type.
            if (i == 22210) {
                return new PayPlanDetailReq();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<PayPlanDetailReq> CREATOR;
    public String accountId;
    public int isOld;
    public int payPlanId;

    static {
        b.a("60c6b60eb71f6aa2372f3b03e487ed8b");
        CREATOR = new Creator<PayPlanDetailReq>() {
            @Override
            public final PayPlanDetailReq createFromParcel(Parcel parcel) {
                return new PayPlanDetailReq(parcel);
            }

            @Override
            public final PayPlanDetailReq[] newArray(int i) {
                return new PayPlanDetailReq[i];
            }
        };
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Pairs of member hash and value are read until a hash of zero or less, and unknown hashes
        // are skipped. payPlanId and accountId use member hashes 19942 and 54915, the same ones
        // PayPlanDetailRes uses for its fields of those names.
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                switch (readMemberHash16) {
                    case 13383:
                        this.isOld = unarchiver.readInt();
                        break;
                    case 19942:
                        this.payPlanId = unarchiver.readInt();
                        break;
                    case 54915:
                        this.accountId = unarchiver.readString();
                        break;
                    default:
                        unarchiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // isOld is an int on both sides, so any value round trips, not just 0 or 1. This order
        // must match the private constructor.
        parcel.writeInt(this.isOld);
        parcel.writeInt(this.payPlanId);
        parcel.writeString(this.accountId);
    }

    public PayPlanDetailReq() {
    }

    private PayPlanDetailReq(Parcel parcel) {
        this.isOld = parcel.readInt();
        this.payPlanId = parcel.readInt();
        this.accountId = parcel.readString();
    }
}

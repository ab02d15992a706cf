/*
 * Holds an array of BranchShopIdCommissionDetails together with an isEnd flag and a
 * nextStartIndex, filled either from an archive stream or from an Android Parcel. DECODER makes a
 * blank instance that decode() then fills member by member. CREATOR and writeToParcel move the
 * same three fields through a Parcel in one fixed order. A member absent from the archive keeps
 * its Java default: a null array, false, or 0.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class CommissionDetailRes implements Parcelable, Decoding {
    static {
        b.a("378e6079f82c5b88cebce56431730b01");
    }

    public static final DecodingFactory<CommissionDetailRes> DECODER = new DecodingFactory<CommissionDetailRes>() {
        public CommissionDetailRes[] createArray(int size) {
            return new CommissionDetailRes[size];
        }

        // Only type code 9451 yields an instance; any other code returns null rather than
        // throwing.
        public CommissionDetailRes createInstance(int type) {
            if (type == 9451) {
                return new CommissionDetailRes();
            }

            return null;
        }
    };
    public static final Parcelable.Creator<CommissionDetailRes> CREATOR = new Parcelable.Creator<CommissionDetailRes>() {
        public CommissionDetailRes createFromParcel(Parcel in) {
            return new CommissionDetailRes(in);
        }

        public CommissionDetailRes[] newArray(int size) {
            return new CommissionDetailRes[size];
        }
    };

    public BranchShopIdCommissionDetails[] commissionDetails;
    public boolean isEnd;
    public int nextStartIndex;

    public CommissionDetailRes() {
    }

    /**
     * Reads member hashes until one is zero or negative, which ends this object. Each known hash
     * sets its field, and any other hash has its value skipped so later members still line up. A
     * member sent twice keeps the last value read.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();

            if (hash16 > 0) {
                switch (hash16) {
                    default:
                        unarchiver.skipAnyObject();
                        break;
                    case 22275:
                        this.nextStartIndex = unarchiver.readInt();
                        break;
                    case 3851:
                        this.isEnd = unarchiver.readBoolean();
                        break;
                    case 40131:
                        this.commissionDetails = unarchiver.readArray(BranchShopIdCommissionDetails.DECODER);
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Must read in exactly the order writeToParcel writes: nextStartIndex, isEnd as an int, then
     * the typed array. Any int other than 1 reads back as false.
     */
    private CommissionDetailRes(Parcel in) {
        this.nextStartIndex = in.readInt();
        this.isEnd = (in.readInt() == 1);
        this.commissionDetails = in.createTypedArray(BranchShopIdCommissionDetails.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.nextStartIndex);
        // The boolean goes out as 1 or 0 through writeInt, matching the == 1 test on the read
        // side.
        dest.writeInt(this.isEnd ? 1 : 0);
        dest.writeTypedArray(this.commissionDetails, flags);
    }
}

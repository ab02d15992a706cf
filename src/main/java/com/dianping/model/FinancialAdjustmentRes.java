/*
 * Represents one page of financial adjustments: the entries, the index to request next, and
 * whether the end has been reached. decode fills list through FinancialAdjustmentDo.DECODER and
 * sets the two scalars by member hash. The Parcel form writes the typed array, then
 * nextStartIndex, then isEnd as an int, and the private constructor reads them back in that order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class FinancialAdjustmentRes implements Parcelable, Decoding {

    static {
        b.a("92651894809126c8c50336b59f8b2a6b");
    }

    public static final DecodingFactory<FinancialAdjustmentRes> DECODER = new DecodingFactory<FinancialAdjustmentRes>() {
        public FinancialAdjustmentRes[] createArray(int size) {
            return new FinancialAdjustmentRes[size];
        }

        public FinancialAdjustmentRes createInstance(int type) {
            if (type == 35756) {
                return new FinancialAdjustmentRes();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<FinancialAdjustmentRes> CREATOR = new Parcelable.Creator<FinancialAdjustmentRes>() {
        public FinancialAdjustmentRes createFromParcel(Parcel in) {
            return new FinancialAdjustmentRes(in);
        }

        public FinancialAdjustmentRes[] newArray(int size) {
            return new FinancialAdjustmentRes[size];
        }
    };
    public FinancialAdjustmentDo[] list;
    /**
     * Start position for the next page as sent by the archive; stays 0 if the member is absent.
     */
    public int nextStartIndex;
    /**
     * False by default, so a response missing this member looks as if more pages remain.
     */
    public boolean isEnd;

    public FinancialAdjustmentRes() {
    }

    public int describeContents() {
        return 0;
    }

    private FinancialAdjustmentRes(Parcel parcel) {
        this.list = parcel.createTypedArray(FinancialAdjustmentDo.CREATOR);
        this.nextStartIndex = parcel.readInt();
        boolean z = true;
        // Only an int of exactly 1 means true, which matches the 1 or 0 that writeToParcel emits.
        if (parcel.readInt() != 1) {
            z = false;
        }
        this.isEnd = z;
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int address = unarchiver.readMemberHash16();
            if (address <= 0) {
                return;
            }
            if (address != 3851) {
                if (address != 9370) {
                    if (address != 22275) {
                        unarchiver.skipAnyObject();
                    } else {
                        this.nextStartIndex = unarchiver.readInt();
                    }
                } else {
                    // The list member uses the same hash as the list members of FeedBackTypeList
                    // and GiftListDo. The element decoder passed here decides the element type.
                    this.list = unarchiver.readArray(FinancialAdjustmentDo.DECODER);
                }
            } else {
                this.isEnd = unarchiver.readBoolean();
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // The typed array comes first; putting a field before it would shift every later read in
        // the constructor.
        parcel.writeTypedArray(this.list, flags);
        parcel.writeInt(this.nextStartIndex);
        parcel.writeInt(this.isEnd ? 1 : 0);
    }
}

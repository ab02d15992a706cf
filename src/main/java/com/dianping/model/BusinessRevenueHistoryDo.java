/*
 * Holds one revenue history entry made of a date string and a consumed amount string, both kept as
 * text. decode fills them from an archive stream by member hash. The Parcelable methods copy both
 * strings across Android parcels in a fixed order. BusinessRevenueHistoryDoList reads arrays of
 * this class through DECODER and CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class BusinessRevenueHistoryDo implements Parcelable, Decoding {

    static {
        b.a("b39a669ff8d793b3b924abbe7708fd68");
    }

    public static final DecodingFactory<com.dianping.model.BusinessRevenueHistoryDo> DECODER = new DecodingFactory<com.dianping.model.BusinessRevenueHistoryDo>() {
        public com.dianping.model.BusinessRevenueHistoryDo[] createArray(final int size) {
            return new com.dianping.model.BusinessRevenueHistoryDo[size];
        }

        public com.dianping.model.BusinessRevenueHistoryDo createInstance(final int type) {
            // Only type 18514 creates an entry; all other types return null.
            if (type == 18514) {
                return new com.dianping.model.BusinessRevenueHistoryDo();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<com.dianping.model.BusinessRevenueHistoryDo> CREATOR = new Parcelable.Creator<com.dianping.model.BusinessRevenueHistoryDo>() {
        public com.dianping.model.BusinessRevenueHistoryDo[] newArray(final int size) {
            return new com.dianping.model.BusinessRevenueHistoryDo[size];
        }

        public com.dianping.model.BusinessRevenueHistoryDo createFromParcel(final Parcel parcel) {
            return new com.dianping.model.BusinessRevenueHistoryDo(parcel);
        }
    };


    public String consumeAmount;
    public String date;

    /**
     * Reads hashed members until a hash of zero or less. Each string stays null if its member is
     * absent, and a repeated hash keeps the last value read.
     */
    public void decode(final Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            final int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                break;
            }
            switch (memberHash) {
                case 45307:
                    this.consumeAmount = unarchiver.readString();
                    continue;
                case 25582:
                    this.date = unarchiver.readString();
                    continue;
                default:
                    // Unknown members are skipped as whole values, so the stream stays aligned for
                    // the next hash.
                    unarchiver.skipAnyObject();
                    continue;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes consumeAmount then date; the private constructor reads them in the same order.
     */
    public void writeToParcel(final Parcel parcel, final int n) {
        parcel.writeString(this.consumeAmount);
        parcel.writeString(this.date);
    }

    public BusinessRevenueHistoryDo() {
    }

    /**
     * Reads consumeAmount before date, mirroring writeToParcel; reversing either side would swap
     * the two values.
     */
    private BusinessRevenueHistoryDo(final Parcel parcel) {
        this.consumeAmount = parcel.readString();
        this.date = parcel.readString();
    }
}

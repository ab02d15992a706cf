/*
 * Ties a shop id to an array of ShanDetailData rows, decoded member by member from the archive
 * stream or restored from a Parcel. The nested rows are built by ShanDetailData.DECODER when
 * decoding and by ShanDetailData.CREATOR when reading a parcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class CouponData implements Parcelable, Decoding {

    static {
        b.a("221da44c651ca5465110bccdc61850ed");
    }

    public static final DecodingFactory<CouponData> DECODER = new DecodingFactory<CouponData>() {

        @Override
        public CouponData[] createArray(int size) {
            return new CouponData[size];
        }

        @Override
        public CouponData createInstance(int type) {
            // Type codes other than this one return null from the factory.
            if (type == 3632) {
                return new CouponData();
            }
            return null;
        }

    };

    public static final Parcelable.Creator<CouponData> CREATOR = new Parcelable.Creator<CouponData>() {

        @Override
        public CouponData createFromParcel(Parcel in) {
            return new CouponData(in);
        }

        @Override
        public CouponData[] newArray(int size) {
            return new CouponData[size];
        }
    };

    public int shopId;
    public ShanDetailData[] shopData;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        do {
            int seq = decoder.readMemberHash16();
            if (seq <= 0) {
                // Returning here is the only way out of the loop, because the while condition is
                // always true.
                return;
            }
            switch(seq) {
                case 31070:
                    shopId = decoder.readInt();
                    break;

                case 55518:
                    // The array is rebuilt as a whole; a second occurrence of this key replaces
                    // the earlier array.
                    shopData = decoder.readArray(ShanDetailData.DECODER);
                    break;

                default:
                    decoder.skipAnyObject();
            }
        } while(true);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // shopId comes before the array, and the constructor reads them in that order. A null
        // array round-trips as null.
        out.writeInt(shopId);
        out.writeTypedArray(shopData, flags);
    }
    
    private CouponData(Parcel in) {
        shopId = in.readInt();
        shopData = in.createTypedArray(ShanDetailData.CREATOR);
    }

    public CouponData() {}

    @Override
    public int describeContents() {
        return 0;
    }

}

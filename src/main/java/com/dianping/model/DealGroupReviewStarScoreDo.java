/*
 * Holds one star-level entry of a review breakdown as three ints: score, count and rate.
 * DealGroupReviewStatisticsDo decodes an array of these through DECODER and parcels the array
 * through CREATOR, so this class sets the element format on both paths. decode fills fields from
 * an Unarchiver, and writeToParcel and the private constructor copy all three in the same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class DealGroupReviewStarScoreDo implements Parcelable, Decoding {

    static {
        b.a("3a5017ae02d41e5b755ced4a0e9d8ebc");
    }

    public static final DecodingFactory<DealGroupReviewStarScoreDo> DECODER = new DecodingFactory<DealGroupReviewStarScoreDo>() {
        @Override
        public DealGroupReviewStarScoreDo[] createArray(int size) {
            return new DealGroupReviewStarScoreDo[size];
        }

        @Override
        public DealGroupReviewStarScoreDo createInstance(int type) {
            // Type code 65211 is the only one that yields an instance; other codes yield null.
            if (type == 65211) {
                return new DealGroupReviewStarScoreDo();
            }
            return null;
        }
    };

    public int score;
    public int count;
    public int rate;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int readMember = decoder.readMemberHash16();
            if (readMember <= 0) {
                // A zero or negative key ends this element's members. Example: keys 19122, 25355,
                // 0 set score and count, and rate stays 0.
                return;
            }
            switch (readMember) {
                // rate is stored as the int received; no scaling or percentage calculation happens
                // here.
                case 49446:
                    rate = decoder.readInt();
                    break;
                case 25355:
                    count = decoder.readInt();
                    break;
                case 19122:
                    score = decoder.readInt();
                    break;
                default:
                    // Unrecognized keys are skipped so that an element with extra members still
                    // decodes.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order score, count, rate must match the three reads in the private constructor.
        parcel.writeInt(score);
        parcel.writeInt(count);
        parcel.writeInt(rate);
    }

    public static final Parcelable.Creator<DealGroupReviewStarScoreDo> CREATOR = new Parcelable.Creator<DealGroupReviewStarScoreDo>() {

        @Override
        public DealGroupReviewStarScoreDo createFromParcel(Parcel parcel) {
            return new DealGroupReviewStarScoreDo(parcel);
        }

        @Override
        public DealGroupReviewStarScoreDo[] newArray(int size) {
            return new DealGroupReviewStarScoreDo[size];
        }
    };

    public DealGroupReviewStarScoreDo() {
    }

    private DealGroupReviewStarScoreDo(Parcel parcel) {
        score = parcel.readInt();
        count = parcel.readInt();
        rate = parcel.readInt();
    }
}

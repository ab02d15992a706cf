/*
 * Collects review statistics for one deal group: total, good, middle and bad review counts, an
 * average score and a price kept as strings, a short title, a sale begin date and an array of
 * DealGroupReviewStarScoreDo entries. DECODER builds it for type code 41656. decode reads the
 * scalars itself and hands the array to DealGroupReviewStarScoreDo.DECODER. On the Parcel path the
 * array is written first with writeTypedArray and rebuilt first with that class's CREATOR,
 * followed by the nine scalar fields in a fixed order. Nothing here checks that good, middle and
 * bad add up to total.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class DealGroupReviewStatisticsDo implements Parcelable, Decoding {

    static {
        b.a("be7ecceaa5862899f2eca8e25afb83dd");
    }

    public static final DecodingFactory<DealGroupReviewStatisticsDo> DECODER = new DecodingFactory<DealGroupReviewStatisticsDo>() {
        @Override
        public DealGroupReviewStatisticsDo[] createArray(int size) {
            return new DealGroupReviewStatisticsDo[size];
        }

        @Override
        public DealGroupReviewStatisticsDo createInstance(int type) {
            // Codes other than 41656 return null.
            if (type == 41656) {
                return new DealGroupReviewStatisticsDo();
            }
            return null;
        }
    };

    public DealGroupReviewStarScoreDo[] dealGroupReviewStarScoreList;
    public int dealGroupId;
    public String saleBeginDate;
    public String price;
    public String dealGroupShortTitle;
    public String avgScore;
    public int totalReviewAmount;
    public int badReviewAmount;
    public int middleReviewAmount;
    public int goodReviewAmount;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int readMember = decoder.readMemberHash16();
            // Decoding ends at the first zero or negative key. Members that never arrive keep 0 or
            // null, including the array.
            if (readMember <= 0) {
                return;
            }
            switch (readMember) {
                case 28306:
                    dealGroupId = decoder.readInt();
                    break;
                case 62125:
                    middleReviewAmount = decoder.readInt();
                    break;
                case 29108:
                    goodReviewAmount = decoder.readInt();
                    break;
                case 27524:
                    badReviewAmount = decoder.readInt();
                    break;
                case 50613:
                    price = decoder.readString();
                    break;
                case 9172:
                    totalReviewAmount = decoder.readInt();
                    break;
                // avgScore is stored as the received string, unparsed, so any number formatting is
                // whatever the input carried; price is handled the same way.
                case 24015:
                    avgScore = decoder.readString();
                    break;
                case 63235:
                    dealGroupShortTitle = decoder.readString();
                    break;
                case 5717:
                    // Each occurrence of key 5717 replaces the whole array, and each element is
                    // decoded by DealGroupReviewStarScoreDo.DECODER.
                    dealGroupReviewStarScoreList = decoder.readArray(DealGroupReviewStarScoreDo.DECODER);
                    break;
                case 59624:
                    saleBeginDate = decoder.readString();
                    break;
                default:
                    // Unknown keys are passed to skipAnyObject and the loop continues.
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
        // The array comes first, so the constructor must create it before any scalar read. A null
        // array is written as a marker and comes back as null.
        parcel.writeTypedArray(dealGroupReviewStarScoreList, i);
        parcel.writeInt(dealGroupId);
        parcel.writeString(saleBeginDate);
        parcel.writeString(price);
        parcel.writeString(dealGroupShortTitle);
        parcel.writeString(avgScore);
        // The counts are written as total, bad, middle, good, an order that differs from decode's.
        // Only the match with the constructor's reads matters.
        parcel.writeInt(totalReviewAmount);
        parcel.writeInt(badReviewAmount);
        parcel.writeInt(middleReviewAmount);
        parcel.writeInt(goodReviewAmount);

    }

    public static final Parcelable.Creator<DealGroupReviewStatisticsDo> CREATOR = new Parcelable.Creator<DealGroupReviewStatisticsDo>() {

        @Override
        public DealGroupReviewStatisticsDo createFromParcel(Parcel parcel) {
            return new DealGroupReviewStatisticsDo(parcel);
        }

        @Override
        public DealGroupReviewStatisticsDo[] newArray(int size) {
            return new DealGroupReviewStatisticsDo[size];
        }
    };

    public DealGroupReviewStatisticsDo() {
    }

    private DealGroupReviewStatisticsDo(Parcel parcel) {
        // This reads the array written first by writeToParcel, using the element type's CREATOR;
        // reading the scalars before it would misalign every field.
        dealGroupReviewStarScoreList = parcel.createTypedArray(DealGroupReviewStarScoreDo.CREATOR);
        dealGroupId = parcel.readInt();
        saleBeginDate = parcel.readString();
        price = parcel.readString();
        dealGroupShortTitle = parcel.readString();
        avgScore = parcel.readString();
        totalReviewAmount = parcel.readInt();
        badReviewAmount = parcel.readInt();
        middleReviewAmount = parcel.readInt();
        goodReviewAmount = parcel.readInt();
    }
}

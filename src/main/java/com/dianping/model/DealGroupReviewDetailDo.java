/*
 * Carries one review: the review body, the merchant's reply body, a date string, the reviewer's
 * nickname, a score, a canReplay int and the review id. Instances come from DECODER for type code
 * 47712 and are filled by decode from an Unarchiver. They can also be rebuilt from an Android
 * Parcel through CREATOR and the private constructor, which reads fields in exactly the order
 * writeToParcel writes them. A field absent from the input stays 0 or null.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class DealGroupReviewDetailDo implements Parcelable, Decoding {

    static {
        b.a("27c98be0b55f8e988636ace4446d1112");
    }

    public static final DecodingFactory<DealGroupReviewDetailDo> DECODER = new DecodingFactory<DealGroupReviewDetailDo>() {
        @Override
        public DealGroupReviewDetailDo[] createArray(int size) {
            return new DealGroupReviewDetailDo[size];
        }

        @Override
        public DealGroupReviewDetailDo createInstance(int type) {
            // Type codes other than 47712 return null.
            if (type == 47712) {
                return new DealGroupReviewDetailDo();
            }
            return null;
        }
    };

    public String reviewBody;
    public String merchantReplyBody;
    public String lastDate;
    public String userNickName;
    public int score;
    public int canReplay;
    public int reviewId;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int readMember = decoder.readMemberHash16();
            // A zero or negative key marks the end of this object's members and stops the loop.
            // Example: keys 6907, 19122, 0 fill reviewId and score and leave every string null.
            if (readMember <= 0) {
                return;
            }
            switch (readMember) {
                case 9652:
                    userNickName = decoder.readString();
                    break;
                // canReplay is read and stored as a plain int; the code attaches no meaning to its
                // values.
                case 49518:
                    canReplay = decoder.readInt();
                    break;
                case 9313:
                    merchantReplyBody = decoder.readString();
                    break;
                case 6907:
                    reviewId = decoder.readInt();
                    break;
                case 45906:
                    lastDate = decoder.readString();
                    break;
                case 4351:
                    reviewBody = decoder.readString();
                    break;
                // Key 19122 also fills score in DealGroupReviewStarScoreDo, so the same member key
                // maps to a field of the same name in both classes.
                case 19122:
                    score = decoder.readInt();
                    break;
                // Unknown keys are skipped through skipAnyObject rather than failing decode.
                default:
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
        // Positional layout: reviewId, reviewBody, merchantReplyBody, canReplay, lastDate,
        // userNickName, score. The private constructor reads in this same order, so reordering or
        // adding a write here needs the matching change there.
        parcel.writeInt(reviewId);
        parcel.writeString(reviewBody);
        parcel.writeString(merchantReplyBody);
        parcel.writeInt(canReplay);
        parcel.writeString(lastDate);
        parcel.writeString(userNickName);
        parcel.writeInt(score);
    }

    public static final Parcelable.Creator<DealGroupReviewDetailDo> CREATOR = new Parcelable.Creator<DealGroupReviewDetailDo>() {

        @Override
        public DealGroupReviewDetailDo createFromParcel(Parcel parcel) {
            return new DealGroupReviewDetailDo(parcel);
        }

        @Override
        public DealGroupReviewDetailDo[] newArray(int size) {
            return new DealGroupReviewDetailDo[size];
        }
    };

    public DealGroupReviewDetailDo() {
    }

    private DealGroupReviewDetailDo(Parcel parcel) {
        reviewId = parcel.readInt();
        reviewBody = parcel.readString();
        merchantReplyBody = parcel.readString();
        canReplay = parcel.readInt();
        lastDate = parcel.readString();
        userNickName = parcel.readString();
        score = parcel.readInt();
    }
}

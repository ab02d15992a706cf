/*
 * Carries three int fields (rate, count and score). decode fills them from an Unarchiver by member
 * id. writeToParcel and the private Parcel constructor copy the three ints in a fixed order.
 * DECODER builds instances only for type code 58979, and CREATOR rebuilds them from a Parcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class DealCommentStarScore implements Parcelable, Decoding {

    public static final DecodingFactory<DealCommentStarScore> DECODER = new DecodingFactory<DealCommentStarScore>() {
        public DealCommentStarScore[] createArray(int size) {
            return new DealCommentStarScore[size];
        }

        public DealCommentStarScore createInstance(int type) {
            if (type == 58979) {
                return new DealCommentStarScore();
            }
            return null;
        }
    };

    public static final Creator<DealCommentStarScore> CREATOR = new Creator<DealCommentStarScore>() {
        public DealCommentStarScore createFromParcel(Parcel source) {
            return new DealCommentStarScore(source);
        }

        public DealCommentStarScore[] newArray(int size) {
            return new DealCommentStarScore[size];
        }
    };

    static {
        b.a("d5a29b223854dd93da605a72d5f47a72");
    }

    public int rate;
    public int count;
    public int score;

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.readMemberHash16();
            // A non-positive id ends the loop, and any int that is absent from the stream stays 0.
            if (memberId <= 0) {
                return;
            } else if (memberId == 19122) {
                // Ids may arrive in any order, and a repeated id keeps the last value read.
                this.score = decoder.readInt();
            } else if (memberId == 25355) {
                this.count = decoder.readInt();
            } else if (memberId == 49446) {
                this.rate = decoder.readInt();
            } else {
                // Unknown member ids are skipped, so decoding carries on with the next id.
                decoder.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The order rate, count, score must equal the read order in the constructor below, because
        // a Parcel carries no field names.
        dest.writeInt(rate);
        dest.writeInt(count);
        dest.writeInt(score);
    }

    public DealCommentStarScore() {
    }

    /**
     * Reached only through CREATOR. It reads the three ints back in the order they were written.
     */
    private DealCommentStarScore(Parcel in) {
        rate = in.readInt();
        count = in.readInt();
        score = in.readInt();
    }
}

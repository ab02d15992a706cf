/*
 * Holds one deal group's summary as four strings and two ints. decode fills them from an
 * Unarchiver by member id, and the Parcel pair copies them in a fixed six-value order. avgScore
 * and price are kept as strings, so no numeric parsing or rounding happens here. DECODER answers
 * only type code 28258.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class DealGroupDo implements Parcelable, Decoding {

    public static final DecodingFactory<DealGroupDo> DECODER = new DecodingFactory<DealGroupDo>() {
        public DealGroupDo[] createArray(int size) {
            return new DealGroupDo[size];
        }

        public DealGroupDo createInstance(int type) {
            // Only 28258 creates an instance. A caller passing any other code gets null.
            if (type == 28258) {
                return new DealGroupDo();
            }
            return null;
        }
    };

    public static final Creator<DealGroupDo> CREATOR = new Creator<DealGroupDo>() {
        public DealGroupDo createFromParcel(Parcel source) {
            return new DealGroupDo(source);
        }

        public DealGroupDo[] newArray(int size) {
            return new DealGroupDo[size];
        }
    };

    static {
        b.a("402a933ee348b6bc9457969258d52c86");
    }

    public String avgScore;
    public int scoreAmount;
    public String price;
    public String saleBeginDate;
    public String dealGroupShortTitle;
    public int dealGroupId;

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.readMemberHash16();
            // A zero or negative id stops decoding. Fields that were not sent stay null or 0.
            if (memberId <= 0) {
                return;
            } else if (memberId == 24015) {
                this.avgScore = decoder.readString();
            } else if (memberId == 28306) {
                // Id 28306 also maps to dealGroupId in DealGroupHistoryDo, so the same member id
                // fills the same-named field in both classes.
                this.dealGroupId = decoder.readInt();
            } else if (memberId == 50613) {
                this.price = decoder.readString();
            } else if (memberId == 59624) {
                this.saleBeginDate = decoder.readString();
            } else if (memberId == 62233) {
                this.scoreAmount = decoder.readInt();
            } else if (memberId == 63235) {
                this.dealGroupShortTitle = decoder.readString();
            } else {
                // Unknown ids are skipped, so new members in the stream do not break decoding.
                decoder.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * String and int writes interleave here (string, int, string, string, string, int). The
     * constructor must mirror that exact sequence, because reading an int where a string was
     * written misaligns every field after it.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avgScore);
        dest.writeInt(scoreAmount);
        dest.writeString(price);
        dest.writeString(saleBeginDate);
        dest.writeString(dealGroupShortTitle);
        dest.writeInt(dealGroupId);
    }

    public DealGroupDo() {
    }

    private DealGroupDo(Parcel in) {
        avgScore = in.readString();
        scoreAmount = in.readInt();
        price = in.readString();
        saleBeginDate = in.readString();
        dealGroupShortTitle = in.readString();
        dealGroupId = in.readInt();
    }
}

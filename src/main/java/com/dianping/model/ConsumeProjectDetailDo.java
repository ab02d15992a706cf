/*
 * Holds consumption details for a project: history as CommonPairDo pairs, a curve as
 * CommonCurveNodeDo nodes, and recent-consumption and recent-view strings. decode fills the fields
 * from an Unarchiver by integer key and hands array elements to each element class's DECODER. The
 * Parcel pair writes and reads the same four fields in one fixed order. The keys for
 * consumeDiagram, consumeHistory and recentConsume (58372, 3304, 30425) are the same ones
 * ConsumeShopDetailDo uses for its fields of those names.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ConsumeProjectDetailDo implements Parcelable, Decoding {
    static {
        b.a("4a65b6566fbb71d204c51444cfd35f97");
    }

    public static final DecodingFactory<ConsumeProjectDetailDo> DECODER = new DecodingFactory<ConsumeProjectDetailDo>() {

        public ConsumeProjectDetailDo[] createArray(int n) {
            return new ConsumeProjectDetailDo[n];
        }

        public ConsumeProjectDetailDo createInstance(int n) {
            // Type code 59408 is the only one that produces an instance; any other code returns
            // null.
            if (n == 59408) {
                return new ConsumeProjectDetailDo();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<ConsumeProjectDetailDo> CREATOR = new Parcelable.Creator<ConsumeProjectDetailDo>() {

        public ConsumeProjectDetailDo createFromParcel(Parcel parcel) {
            return new ConsumeProjectDetailDo(parcel);
        }

        public ConsumeProjectDetailDo[] newArray(int n) {
            return new ConsumeProjectDetailDo[n];
        }
    };

    /**
     * 消费历史
     */
    public CommonPairDo[] consumeHistory;
    /**
     * 消费曲线
     */
    public CommonCurveNodeDo[] consumeDiagram;
    /**
     * 最近消费
     */
    public String recentConsume;
    /**
     * 最近浏览
     */
    public String recentViews;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Ends at the first key of zero or less. Unknown keys are skipped, and fields never seen
        // stay null.
        while (true) {
            int n = unarchiver.readMemberHash16();
            if (n <= 0) {
                break;
            }
            switch (n) {
                default:
                    unarchiver.skipAnyObject();
                    break;
                case 58372:
                    this.consumeDiagram = unarchiver.readArray(CommonCurveNodeDo.DECODER);
                    break;
                case 42726:
                    this.recentViews = unarchiver.readString();
                    break;
                case 3304:
                    this.consumeHistory = unarchiver.readArray(CommonPairDo.DECODER);
                    break;
                case 30425:
                    this.recentConsume = unarchiver.readString();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeTypedArray records a null array as null, so createTypedArray in the constructor
        // returns null rather than an empty array. Element order within each array is kept.
        out.writeTypedArray(this.consumeHistory, flags);
        out.writeTypedArray(this.consumeDiagram, flags);
        out.writeString(this.recentConsume);
        out.writeString(this.recentViews);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ConsumeProjectDetailDo() {
    }

    /**
     * Order matches writeToParcel: the two arrays first, then recentConsume and recentViews.
     */
    private ConsumeProjectDetailDo(Parcel source) {
        consumeHistory = source.createTypedArray(CommonPairDo.CREATOR);
        consumeDiagram = source.createTypedArray(CommonCurveNodeDo.CREATOR);
        recentConsume = source.readString();
        recentViews = source.readString();
    }
}

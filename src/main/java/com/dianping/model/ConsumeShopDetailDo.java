/*
 * Holds consumption details for a shop: history pairs, a curve of CommonCurveNodeDo nodes, a
 * most-recent-consumption string, a tongbiMonthValue string and a tongbiDirection int. decode
 * fills the fields from an Unarchiver by integer key. The Parcel pair moves them in the order
 * history, month value, direction, recent consumption, curve. It shares keys 3304, 58372 and 30425
 * with ConsumeProjectDetailDo for fields of the same names, but its Parcel order differs, so the
 * two classes' parcels cannot be swapped.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ConsumeShopDetailDo implements Parcelable, Decoding {
    static {
        b.a("1b8385748e94be7052fa2d966e364101");
    }

    public static final DecodingFactory<ConsumeShopDetailDo> DECODER = new DecodingFactory<ConsumeShopDetailDo>() {

        public ConsumeShopDetailDo[] createArray(int n) {
            return new ConsumeShopDetailDo[n];
        }

        public ConsumeShopDetailDo createInstance(int n) {
            // Type code 24032 is the only one accepted; any other code returns null.
            if (n == 24032) {
                return new ConsumeShopDetailDo();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<ConsumeShopDetailDo> CREATOR = new Parcelable.Creator<ConsumeShopDetailDo>() {

        public ConsumeShopDetailDo createFromParcel(Parcel parcel) {
            return new ConsumeShopDetailDo(parcel);
        }

        public ConsumeShopDetailDo[] newArray(int n) {
            return new ConsumeShopDetailDo[n];
        }
    };

    /**
     * 消费历史
     */
    public CommonPairDo[] consumeHistory;
    /**
     * 同比月数值
     */
    public String tongbiMonthValue;
    /**
     * 同比变化方向
     */
    public int tongbiDirection;
    /**
     * 最近消费
     */
    public String recentConsume;
    /**
     * 消费曲线
     */
    public CommonCurveNodeDo[] consumeDiagram;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // The loop ends on a key of zero or below. Unknown keys are skipped; absent array
            // fields stay null and tongbiDirection stays 0.
            int n = unarchiver.readMemberHash16();
            if (n <= 0) {
                break;
            }
            switch (n) {
                default:
                    unarchiver.skipAnyObject();
                    break;
                case 63305:
                    // Stored as a raw int; this class gives no meaning to particular values.
                    this.tongbiDirection = unarchiver.readInt();
                    break;
                case 58372:
                    this.consumeDiagram = unarchiver.readArray(CommonCurveNodeDo.DECODER);
                    break;
                case 3304:
                    this.consumeHistory = unarchiver.readArray(CommonPairDo.DECODER);
                    break;
                case 48391:
                    this.tongbiMonthValue = unarchiver.readString();
                    break;
                case 30425:
                    this.recentConsume = unarchiver.readString();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Arrays go first and last with the other fields between them. A null array is written as
        // null and comes back null from createTypedArray.
        out.writeTypedArray(this.consumeHistory, flags);
        out.writeString(this.tongbiMonthValue);
        out.writeInt(this.tongbiDirection);
        out.writeString(this.recentConsume);
        out.writeTypedArray(this.consumeDiagram, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ConsumeShopDetailDo() {
    }

    /**
     * Reads the same five fields in writeToParcel's order, so both methods must change together.
     */
    private ConsumeShopDetailDo(Parcel source) {
        consumeHistory = source.createTypedArray(CommonPairDo.CREATOR);
        tongbiMonthValue = source.readString();
        tongbiDirection = source.readInt();
        recentConsume = source.readString();
        consumeDiagram = source.createTypedArray(CommonCurveNodeDo.CREATOR);
    }
}

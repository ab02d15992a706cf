/*
 * Groups an array of TuanSettleGroupDetailDo with a boolean isEnd and an int nextStartIndex,
 * filled either from an archive stream or from a Parcel. Array elements are decoded and rebuilt
 * through the element class's DECODER and CREATOR. The member keys and Parcel layout match those
 * of TuandanListDo, which holds a different element type.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class TuanSettleGroupDetailRes implements Parcelable, Decoding {
    static {
        b.a("245b86e308bec066fa9047e133239969");
    }

    public static final DecodingFactory<TuanSettleGroupDetailRes> DECODER =
            new DecodingFactory<TuanSettleGroupDetailRes>() {
                public TuanSettleGroupDetailRes[] createArray(int size) {
                    return new TuanSettleGroupDetailRes[size];
                }

                public TuanSettleGroupDetailRes createInstance(int type) {
                    if (type == 123) {
                        return new TuanSettleGroupDetailRes();
                    }
                    return null;
                }
            };
    public static final Creator<TuanSettleGroupDetailRes> CREATOR = new Creator<TuanSettleGroupDetailRes>() {
        public TuanSettleGroupDetailRes createFromParcel(Parcel parcel) {
            return new TuanSettleGroupDetailRes(parcel);
        }

        public TuanSettleGroupDetailRes[] newArray(int size) {
            return new TuanSettleGroupDetailRes[size];
        }
    };
    public boolean isEnd;
    public TuanSettleGroupDetailDo[] list;
    public int nextStartIndex;

    /**
     * The key decides which field is set: one key reads a boolean, one an int, and one a whole
     * array through TuanSettleGroupDetailDo.DECODER. Unknown keys are skipped, a non-positive key
     * stops the loop, and an absent array key leaves list null.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int mb = decoder.readMemberHash16();
            if (mb <= 0) {
                return;
            }
            switch (mb) {
                case 3851:
                    this.isEnd = decoder.readBoolean();
                    break;
                case 9370:
                    this.list = decoder.readArray(TuanSettleGroupDetailDo.DECODER);
                    break;
                case 22275:
                    this.nextStartIndex = decoder.readInt();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the flag as an int, then nextStartIndex, then the array, and the constructor reads
     * them back in this order. A null list round-trips as null through writeTypedArray and
     * createTypedArray.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.isEnd ? 1 : 0);
        out.writeInt(this.nextStartIndex);
        out.writeTypedArray(this.list, flags);
    }

    public TuanSettleGroupDetailRes() {}

    private TuanSettleGroupDetailRes(Parcel parcel) {
        boolean isEndValue = true;
        if (parcel.readInt() != 1) {
            isEndValue = false;
        }
        this.isEnd = isEndValue;
        this.nextStartIndex = parcel.readInt();
        this.list = parcel.createTypedArray(TuanSettleGroupDetailDo.CREATOR);
    }
}

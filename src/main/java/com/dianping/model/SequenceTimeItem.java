/*
 * Carries four date values stored as longs: a begin and an end for sale and a begin and an end for
 * receipt. decode fills them from archive dates, and CREATOR fills them from a Parcel. decode maps
 * each key to readDate, while the parcel methods move the same longs by position in the order
 * receipt end, receipt begin, sale end, sale begin.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class SequenceTimeItem implements Parcelable, Decoding {
    static {
        b.a("0398056026246cdf6fa839564c380c15");
    }

    public static final DecodingFactory<SequenceTimeItem> DECODER = new DecodingFactory<SequenceTimeItem>() {
        @Override
        public SequenceTimeItem[] createArray(int size) {
            return new SequenceTimeItem[size];
        }

        @Override
        public SequenceTimeItem createInstance(int type) {
            if (type == 12265) {
                return new SequenceTimeItem();
            }
            return null;
        }

    };

    public static final Parcelable.Creator<SequenceTimeItem> CREATOR = new Parcelable.Creator<SequenceTimeItem>() {
        @Override
        public SequenceTimeItem createFromParcel(Parcel source) {
            SequenceTimeItem object = new SequenceTimeItem();
            // All four fields are longs, so reordering them against writeToParcel still compiles
            // and runs but swaps dates; this order must equal writeToParcel's.
            object.avaliableReceiptEndDate = source.readLong();
            object.avaliableReceiptBeginDate = source.readLong();
            object.avaliableSaleEndDate = source.readLong();
            object.avaliableSaleBeginDate = source.readLong();
            return object;
        }

        @Override
        public SequenceTimeItem[] newArray(int size) {
            return new SequenceTimeItem[size];
        }

    };

    public long avaliableReceiptEndDate;

    public long avaliableReceiptBeginDate;

    public long avaliableSaleEndDate;

    public long avaliableSaleBeginDate;


    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            // Dates absent from the stream stay 0, and a key of zero or less ends the loop.
            if (key <= 0)
                break;
            switch (key) {
                // readDate results go straight into long fields with no conversion or range check,
                // and nothing checks that a begin value comes before its end value.
                case 52316:
                    avaliableReceiptEndDate = decoder.readDate();
                    break;
                case 33974:
                    avaliableReceiptBeginDate = decoder.readDate();
                    break;
                case 2879:
                    avaliableSaleEndDate = decoder.readDate();
                    break;
                case 52049:
                    avaliableSaleBeginDate = decoder.readDate();
                    break;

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
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong stores each value at its full 64 bits, so readLong in createFromParcel returns
        // it unchanged.
        dest.writeLong(avaliableReceiptEndDate);
        dest.writeLong(avaliableReceiptBeginDate);
        dest.writeLong(avaliableSaleEndDate);
        dest.writeLong(avaliableSaleBeginDate);

    }



}

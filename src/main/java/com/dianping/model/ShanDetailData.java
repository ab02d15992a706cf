/*
 * Carries four values, two ints, a double and a date string, decoded from a keyed archive stream
 * or copied through an Android Parcel. decode reads each key's value with the matching reader
 * (readInt, readDouble, readString), and writeToParcel and the private constructor move the fields
 * in one fixed order. isRed is held as an int, not a boolean, and is passed through unchanged.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ShanDetailData implements Parcelable, Decoding {

    static {
        b.a("7626bf7f30eea70ab7cca100388c1c4a");
    }

    public static final DecodingFactory<ShanDetailData> DECODER = new DecodingFactory<ShanDetailData>() {
        public ShanDetailData[] createArray(int size) {
            return (new ShanDetailData[size]);
        }

        public ShanDetailData createInstance(int type) {
            // Every type id but this one gives null.
            if (type == 32544) {
                return (new ShanDetailData());
            }
            return null;
        }

    };

    public static final Parcelable.Creator<ShanDetailData> CREATOR = new Parcelable.Creator<ShanDetailData>() {
        public ShanDetailData createFromParcel(Parcel in) {
            return (new ShanDetailData(in));
        }

        public ShanDetailData[] newArray(int size) {
            return (new ShanDetailData[size]);
        }

    };
    public int isRed;
    public int customerAmt;
    public double consumeAmt;
    public String date;

    public void decode(Unarchiver decoder) throws ArchiveException {
        // Ends on a key of zero or less; fields whose keys never appear keep 0, 0.0 or null.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 19747:
                    customerAmt = decoder.readInt();
                    break;
                case 64676:
                    // consumeAmt is the only value read as a double, and writeToParcel writes it
                    // with writeDouble to match.
                    consumeAmt = decoder.readDouble();
                    break;
                case 25582:
                    date = decoder.readString();
                    break;
                case 16093:
                    isRed = decoder.readInt();
                    break;
                default:
                    // Skipping unknown values keeps the reader positioned on the next key.
                    decoder.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return (0);
    }

    public void writeToParcel(Parcel out, int flags) {
        // The order is int, int, double, string, and the constructor mirrors it; a mismatch would
        // misread the double and every field after it.
        out.writeInt(isRed);
        out.writeInt(customerAmt);
        out.writeDouble(consumeAmt);
        out.writeString(date);
    }


    public ShanDetailData() {
    }

    @SuppressWarnings("unchecked")
    private ShanDetailData(Parcel in) {
        isRed = in.readInt();
        customerAmt = in.readInt();
        consumeAmt = in.readDouble();
        date = in.readString();
    }

}

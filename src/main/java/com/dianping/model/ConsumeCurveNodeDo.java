/*
 * A CommonCurveNodeDo subtype holding date and value as strings. Unlike the other decoders here,
 * decode() takes an ArchiveDecoder and skips unknown members with skipAny. The Parcel form is date
 * followed by value, and the private constructor reads them in that order. Fields absent from the
 * archive stay null.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecoder;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ConsumeCurveNodeDo extends CommonCurveNodeDo {
    static {
        b.a("a2a7cd23f133fdecf7b8ad07d75c4b1a");
    }

    public static final DecodingFactory<ConsumeCurveNodeDo> DECODER = new DecodingFactory<ConsumeCurveNodeDo>() {
        public ConsumeCurveNodeDo[] createArray(int size) {
            return new ConsumeCurveNodeDo[size];
        }

        public ConsumeCurveNodeDo createInstance(int type) {
            // Any type code other than 47546 returns null.
            if (type == 47546) {
                return new ConsumeCurveNodeDo();
            }

            return null;
        }
    };
    public static final Parcelable.Creator<ConsumeCurveNodeDo> CREATOR = new Parcelable.Creator<ConsumeCurveNodeDo>() {
        public ConsumeCurveNodeDo createFromParcel(Parcel in) {
            return new ConsumeCurveNodeDo(in);
        }

        public ConsumeCurveNodeDo[] newArray(int size) {
            return new ConsumeCurveNodeDo[size];
        }
    };

    public String date;
    public String value;

    public ConsumeCurveNodeDo() {
    }

    /**
     * Overrides the parent's decode. It stops at a non-positive hash, stores the two known string
     * members, and skips the value of any other hash so the stream stays in step.
     */
    @Override
    public void decode(ArchiveDecoder unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();

            if (hash16 > 0) {
                switch (hash16) {
                    default:
                        unarchiver.skipAny();
                        break;
                    case 25582:
                        this.date = unarchiver.readString();
                        break;
                    case 42424:
                        this.value = unarchiver.readString();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Both fields are strings, so reading value before date would not fail; it would silently swap
     * them. Keep this order matched to writeToParcel.
     */
    private ConsumeCurveNodeDo(Parcel in) {
        this.date = in.readString();
        this.value = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeString(this.value);
    }
}

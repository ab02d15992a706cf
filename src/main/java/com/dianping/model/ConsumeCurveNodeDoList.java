/*
 * Wraps an array of ConsumeCurveNodeDo for archive decoding and Parcel transfer. It uses the same
 * member hash as CommonCurveNodeDoList's node array, but here the elements are decoded with
 * ConsumeCurveNodeDo.DECODER. The Parcel path writes and reads that single typed array. With no
 * matching member, the field stays null.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ConsumeCurveNodeDoList implements Parcelable, Decoding {
    static {
        b.a("c67b7854a477f74f2e6d9a57b420efce");
    }

    public static final DecodingFactory<ConsumeCurveNodeDoList> DECODER = new DecodingFactory<ConsumeCurveNodeDoList>() {
        public ConsumeCurveNodeDoList[] createArray(int size) {
            return new ConsumeCurveNodeDoList[size];
        }

        public ConsumeCurveNodeDoList createInstance(int type) {
            // Only type code 7021 yields an instance; other codes get null.
            if (type == 7021) {
                return new ConsumeCurveNodeDoList();
            }

            return null;
        }
    };
    public static final Parcelable.Creator<ConsumeCurveNodeDoList> CREATOR = new Parcelable.Creator<ConsumeCurveNodeDoList>() {
        public ConsumeCurveNodeDoList createFromParcel(Parcel in) {
            return new ConsumeCurveNodeDoList(in);
        }

        public ConsumeCurveNodeDoList[] newArray(int size) {
            return new ConsumeCurveNodeDoList[size];
        }
    };

    public ConsumeCurveNodeDo[] curveNodeDoList;

    public ConsumeCurveNodeDoList() {
    }

    /**
     * Loops until a non-positive hash. 7930 fills the array through ConsumeCurveNodeDo's decoder,
     * and all other members are skipped.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();

            if (hash16 > 0) {
                switch (hash16) {
                    default:
                        unarchiver.skipAnyObject();
                        break;
                    case 7930:
                        this.curveNodeDoList = unarchiver.readArray(ConsumeCurveNodeDo.DECODER);
                        break;
                }
            } else {
                return;
            }
        }
    }

    private ConsumeCurveNodeDoList(Parcel in) {
        // ConsumeCurveNodeDo.CREATOR must be the creator here, because the elements were written
        // as that subtype's parcel form.
        this.curveNodeDoList = in.createTypedArray(ConsumeCurveNodeDo.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(this.curveNodeDoList, flags);
    }
}

/*
 * Wraps one array of TripleCurveNodeDo records so it can be filled from an archive stream through
 * decode, or passed between Android components as a Parcelable. DECODER builds empty instances for
 * the archive reader, which then calls decode. CREATOR rebuilds instances through the private
 * Parcel constructor, which must read exactly what writeToParcel wrote.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class TripleCurveNodeDoList implements Parcelable, Decoding {
    static {
        b.a("8360c6352c474d84b4cd52cadc3463c4");
    }

    public static final DecodingFactory<TripleCurveNodeDoList> DECODER =
            new DecodingFactory<TripleCurveNodeDoList>() {
                public TripleCurveNodeDoList[] createArray(int size) {
                    return new TripleCurveNodeDoList[size];
                }

                // Returns a fresh, empty object only for the one type code this class accepts; any
                // other code yields null, leaving the caller to handle the mismatch.
                public TripleCurveNodeDoList createInstance(int type) {
                    if (type == 48082) {
                        return new TripleCurveNodeDoList();
                    }
                    return null;
                }
            };
    public static final Creator<TripleCurveNodeDoList> CREATOR = new Creator<TripleCurveNodeDoList>() {
        public TripleCurveNodeDoList createFromParcel(Parcel parcel) {
            return new TripleCurveNodeDoList(parcel);
        }

        public TripleCurveNodeDoList[] newArray(int size) {
            return new TripleCurveNodeDoList[size];
        }
    };
    public TripleCurveNodeDo[] curveNodeDoList;

    /**
     * Reads member keys until one is zero or negative. The array key is the only one kept; every
     * other key's value is skipped whole so the stream stays aligned. If the key never appears,
     * curveNodeDoList stays null.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int mb = decoder.readMemberHash16();
            if (mb <= 0) {
                return;
            }
            switch (mb) {
                case 7930:
                    this.curveNodeDoList = decoder.readArray(TripleCurveNodeDo.DECODER);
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

    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedArray(this.curveNodeDoList, flags);
    }

    public TripleCurveNodeDoList() {}

    private TripleCurveNodeDoList(Parcel parcel) {
        this.curveNodeDoList = parcel.createTypedArray(TripleCurveNodeDo.CREATOR);
    }
}

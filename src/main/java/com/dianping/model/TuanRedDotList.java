/*
 * Wraps an array of TuanRedDot so that it can be decoded from an archive stream or sent as a
 * Parcelable. Element decoding and flattening are delegated to TuanRedDot's DECODER and CREATOR,
 * so the layout of each element is set by that class.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class TuanRedDotList implements Parcelable, Decoding {
    static {
        b.a("0837182e46597154d3b19aa3ef6726c9");
    }

    public static final DecodingFactory<TuanRedDotList> DECODER =
            new DecodingFactory<TuanRedDotList>() {
                public TuanRedDotList[] createArray(int size) {
                    return new TuanRedDotList[size];
                }

                public TuanRedDotList createInstance(int type) {
                    if (type == 47668) {
                        return new TuanRedDotList();
                    }
                    return null;
                }
            };
    public static final Creator<TuanRedDotList> CREATOR = new Creator<TuanRedDotList>() {
        public TuanRedDotList createFromParcel(Parcel parcel) {
            return new TuanRedDotList(parcel);
        }

        public TuanRedDotList[] newArray(int size) {
            return new TuanRedDotList[size];
        }
    };
    public TuanRedDot[] list;

    /**
     * Only the array key is kept; other keys are skipped whole, and a non-positive key ends
     * decoding. If the array key is absent, list remains null.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int mb = decoder.readMemberHash16();
            if (mb <= 0) {
                return;
            }
            switch (mb) {
                case 9370:
                    this.list = decoder.readArray(TuanRedDot.DECODER);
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
        // writeTypedArray records the length and then each element. A null list is written as
        // length -1, which createTypedArray in the constructor turns back into null.
        out.writeTypedArray(this.list, flags);
    }

    public TuanRedDotList() {}

    private TuanRedDotList(Parcel parcel) {
        this.list = parcel.createTypedArray(TuanRedDot.CREATOR);
    }
}

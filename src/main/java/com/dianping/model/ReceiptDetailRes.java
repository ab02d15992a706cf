/*
 * Holds a title, a boolean isEnd flag, an int nextStartIndex and an array of ReceiptDetailDo
 * entries. decode fills these from hash-tagged archive members, building the array through
 * ReceiptDetailDo.DECODER. The Parcelable pair writes and reads the same four fields in matching
 * order, with the array handled through ReceiptDetailDo.CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ReceiptDetailRes implements Parcelable, Decoding {
    static {
        b.a("399e23c7a2c3edb55e5106ba149837f2");
    }

    public static final DecodingFactory<ReceiptDetailRes> DECODER = new DecodingFactory<ReceiptDetailRes>() {
        public ReceiptDetailRes[] createArray(int i) {
            return new ReceiptDetailRes[i];
        }

        public ReceiptDetailRes createInstance(int i) {
            // Only tag 52894 yields an instance; other tags give null.
            return i == 52894 ? new ReceiptDetailRes() : null;
        }
    };
    public static final Creator<ReceiptDetailRes> CREATOR = new Creator<ReceiptDetailRes>() {
        public ReceiptDetailRes createFromParcel(Parcel parcel) {
            return new ReceiptDetailRes(parcel);
        }

        public ReceiptDetailRes[] newArray(int i) {
            return new ReceiptDetailRes[i];
        }
    };
    public String title;
    public boolean isEnd;
    public int nextStartIndex;
    public ReceiptDetailDo[] list;

    public int describeContents() {
        return 0;
    }

    /**
     * The four known hashes set the four fields, other positive hashes are skipped, and zero or a
     * negative hash returns. A stream without hash 9370 leaves list null rather than empty.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                if (readMemberHash16 != 3851) {
                    if (readMemberHash16 != 9370) {
                        if (readMemberHash16 != 14057) {
                            if (readMemberHash16 != 22275) {
                                unarchiver.skipAnyObject();
                            } else {
                                this.nextStartIndex = unarchiver.readInt();
                            }
                        } else {
                            this.title = unarchiver.readString();
                        }
                    } else {
                        // Each array element is built by ReceiptDetailDo.DECODER, so that class's
                        // own decode fills every entry.
                        this.list = unarchiver.readArray(ReceiptDetailDo.DECODER);
                    }
                } else {
                    this.isEnd = unarchiver.readBoolean();
                }
            } else {
                return;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.title);
        // isEnd is stored as 1 or 0, and the constructor treats only 1 as true.
        parcel.writeInt(this.isEnd ? 1 : 0);
        parcel.writeInt(this.nextStartIndex);
        // writeTypedArray writes each element through its own writeToParcel, and the constructor
        // rebuilds them with ReceiptDetailDo.CREATOR. A null list goes out as a marker and comes
        // back as null.
        parcel.writeTypedArray(this.list, i);
    }

    public ReceiptDetailRes() {
    }

    private ReceiptDetailRes(Parcel parcel) {
        this.title = parcel.readString();
        boolean z = true;
        if (parcel.readInt() != 1) {
            z = false;
        }
        this.isEnd = z;
        this.nextStartIndex = parcel.readInt();
        this.list = parcel.createTypedArray(ReceiptDetailDo.CREATOR);
    }
}

/*
 * Holds a title and two ints, count and flag, taken from an archive stream by decode and copied
 * through a Parcel by writeToParcel and the private constructor. Instances come from DECODER for
 * the archive path and from CREATOR for the Parcel path; TuanRedDotList uses both to build its
 * arrays.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class TuanRedDot implements Parcelable, Decoding {
    static {
        b.a("4ec76b2ff1e01df9cf017d37b7c19cc9");
    }

    public static final DecodingFactory<TuanRedDot> DECODER = new DecodingFactory<TuanRedDot>() {
        public TuanRedDot[] createArray(int size) {
            return new TuanRedDot[size];
        }

        public TuanRedDot createInstance(int type) {
            if (type == 61292) {
                return new TuanRedDot();
            }
            return null;
        }
    };
    public static final Creator<TuanRedDot> CREATOR = new Creator<TuanRedDot>() {
        public TuanRedDot createFromParcel(Parcel parcel) {
            return new TuanRedDot(parcel);
        }

        public TuanRedDot[] newArray(int size) {
            return new TuanRedDot[size];
        }
    };
    public int count;
    public int flag;
    public String title;

    /**
     * Each recognised key sets one field, and a non-positive key ends the loop. skipAnyObject
     * consumes values under unknown keys so the reads that follow stay aligned. Missing keys leave
     * title null and both ints at 0.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int mb = decoder.readMemberHash16();
            if (mb <= 0) {
                return;
            }
            switch (mb) {
                case 14057:
                    this.title = decoder.readString();
                    break;
                case 25355:
                    this.count = decoder.readInt();
                    break;
                case 29613:
                    this.flag = decoder.readInt();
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
     * The Parcel order is flag, count, title, which is not the field declaration order. The
     * private constructor reads in this same order, so reordering one side alone would swap count
     * and flag on the way back.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.flag);
        out.writeInt(this.count);
        out.writeString(this.title);
    }

    public TuanRedDot() {}

    private TuanRedDot(Parcel parcel) {
        this.flag = parcel.readInt();
        this.count = parcel.readInt();
        this.title = parcel.readString();
    }
}

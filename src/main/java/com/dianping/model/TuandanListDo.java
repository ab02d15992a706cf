/*
 * Pairs an array of TuandanDetail with an isEnd flag and a nextStartIndex int, built either by
 * decode from an archive stream or by CREATOR from a Parcel. TuandanDetail's DECODER and CREATOR
 * handle each element, so only the outer layout is defined here.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class TuandanListDo implements Parcelable, Decoding {
    static {
        b.a("eb16fb0f978d4b84575268af214bf3cb");
    }

    public static final DecodingFactory<TuandanListDo> DECODER = new DecodingFactory<TuandanListDo>() {
        public TuandanListDo[] createArray(int size) {
            return new TuandanListDo[size];
        }

        public TuandanListDo createInstance(int type) {
            if (type == 26337) {
                return new TuandanListDo();
            }
            return null;
        }
    };
    public static final Creator<TuandanListDo> CREATOR = new Creator<TuandanListDo>() {
        public TuandanListDo createFromParcel(Parcel parcel) {
            return new TuandanListDo(parcel);
        }

        public TuandanListDo[] newArray(int size) {
            return new TuandanListDo[size];
        }
    };
    public boolean isEnd;
    public TuandanDetail[] list;
    public int nextStartIndex;

    /**
     * Uses the same three keys as TuanSettleGroupDetailRes, with TuandanDetail as the element
     * type. Unknown keys are skipped, and a zero or negative key ends the object, leaving unset
     * fields at false, 0 or null.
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
                    this.list = decoder.readArray(TuandanDetail.DECODER);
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

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.isEnd ? 1 : 0);
        out.writeInt(this.nextStartIndex);
        out.writeTypedArray(this.list, flags);
    }

    public TuandanListDo() {}

    private TuandanListDo(Parcel parcel) {
        // Any stored int other than 1 gives false, so only the 1 written for true restores true.
        // The int and the array are then read in the order writeToParcel wrote them.
        boolean isEndValue = true;
        if (parcel.readInt() != 1) {
            isEndValue = false;
        }
        this.isEnd = isEndValue;
        this.nextStartIndex = parcel.readInt();
        this.list = parcel.createTypedArray(TuandanDetail.CREATOR);
    }
}

/*
 * Holds one page of grouped settlement rows: the rows in list, an end flag, and the index where
 * the next page starts. The elements of list are decoded by BookSettleGroupDetailDo.DECODER and
 * parceled with its writeToParcel and CREATOR. The Parcel order is isEnd, then nextStartIndex,
 * then the array.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class BookSettleGroupDetailRes implements Parcelable, Decoding {
    public static final DecodingFactory<BookSettleGroupDetailRes> DECODER = new DecodingFactory<BookSettleGroupDetailRes>() {
        @Override
        public BookSettleGroupDetailRes[] createArray(int size) {
            return new BookSettleGroupDetailRes[size];
        }

        @Override
        public BookSettleGroupDetailRes createInstance(int type) {
            // Only type id 4278 yields an instance; other ids return null.
            if (type == 4278) {
                return new BookSettleGroupDetailRes();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<BookSettleGroupDetailRes> CREATOR = new Parcelable.Creator<BookSettleGroupDetailRes>() {
        @Override
        public BookSettleGroupDetailRes createFromParcel(Parcel p) {
            return new BookSettleGroupDetailRes(p);
        }

        @Override
        public BookSettleGroupDetailRes[] newArray(int size) {
            return new BookSettleGroupDetailRes[size];
        }
    };
    public boolean isEnd;
    public int nextStartIndex;
    public BookSettleGroupDetailDo[] list;

    static {
        b.a("07dce88c9c807184285997d47b26ee6f");
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Members may come in any order, and a zero or negative hash ends the object. A
            // response without a list leaves list null, and isEnd stays false unless it is sent.
            int index = decoder.readMemberHash16();
            if (index <= 0) {
                return;
            }
            switch (index) {
                case 0xF0B:
                    isEnd = decoder.readBoolean();
                    break;

                case 0x5703:
                    nextStartIndex = decoder.readInt();
                    break;

                case 0x249A:
                    list = decoder.readArray(BookSettleGroupDetailDo.DECODER);
                    break;

                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The flag is stored as int 1 or 0 and read back with == 1.
        out.writeInt(isEnd ? 1 : 0);
        out.writeInt(nextStartIndex);
        // The typed array goes last, so the two ints before it are read first. A null list is
        // written as a null marker and rebuilt as null.
        out.writeTypedArray(list, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BookSettleGroupDetailRes() {
    }

    private BookSettleGroupDetailRes(Parcel in) {
        isEnd = in.readInt() == 1;
        nextStartIndex = in.readInt();
        // Each element is rebuilt through BookSettleGroupDetailDo.CREATOR, which calls its private
        // Parcel constructor in the same field order that element wrote.
        list = in.createTypedArray(BookSettleGroupDetailDo.CREATOR);
    }
}

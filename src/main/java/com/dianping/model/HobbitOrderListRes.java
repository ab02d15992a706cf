/*
 * Represents a batch of order entries: a list of HobbitOrderArrayDo, a title, an isEnd flag and a
 * nextStartIndex. decode fills these from an archive stream and hands the list to
 * HobbitOrderArrayDo.DECODER. The Parcel path writes the flag as an int, then the index, the list
 * as a typed array and the title, and the private constructor reads them back in that order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class HobbitOrderListRes implements Parcelable, Decoding {

    static {
        b.a("e70bab06e7d06326d2ca33d190943af2");
    }

    public static final DecodingFactory<HobbitOrderListRes> DECODER = new DecodingFactory<HobbitOrderListRes>() {

        public HobbitOrderListRes[] createArray(int size) {
            return (new HobbitOrderListRes[size]);
        }


        // Only the one listed type code builds an instance; any other code gives null.
        public HobbitOrderListRes createInstance(int type) {
            switch (type) {
                case 0xB3AD:
                    return new HobbitOrderListRes();
            }
            return null;
        }

    };
    public static final Creator<HobbitOrderListRes> CREATOR = new Creator<HobbitOrderListRes>() {

        public HobbitOrderListRes createFromParcel(Parcel source) {
            return new HobbitOrderListRes(source);
        }


        public HobbitOrderListRes[] newArray(int size) {
            return new HobbitOrderListRes[size];
        }

    };
    public boolean isEnd;
    public int nextStartIndex;
    public HobbitOrderArrayDo[] list;
    public String title;

    /**
     * A stream with hash 9370 holding three entries sets list to a three-element array. If 9370 is
     * absent, list stays null rather than empty.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                break;
            }
            switch (memberHash) {
                default:
                    unarchiver.skipAnyObject();
                    break;
                case 3851:
                    this.isEnd = unarchiver.readBoolean();
                    break;
                case 22275:
                    this.nextStartIndex = unarchiver.readInt();
                    break;
                case 14057:
                    this.title = unarchiver.readString();
                    break;
                case 9370:
                    this.list = unarchiver.readArray(HobbitOrderArrayDo.DECODER);
                    break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // isEnd is written as 1 or 0 and read back as true only when the int is 1.
        parcel.writeInt(isEnd ? 1 : 0);
        parcel.writeInt(nextStartIndex);
        parcel.writeTypedArray(list, flags);
        parcel.writeString(title);
    }

    public HobbitOrderListRes() {
    }

    private HobbitOrderListRes(Parcel parcel) {
        isEnd = parcel.readInt() == 1;
        nextStartIndex = parcel.readInt();
        // Each non-null element is rebuilt through HobbitOrderArrayDo.CREATOR, which runs that
        // class's Parcel constructor with its own field order.
        list = parcel
                .createTypedArray(HobbitOrderArrayDo.CREATOR);
        title = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }
}

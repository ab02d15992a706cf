/*
 * Wraps an array of DealGroupHistoryDo. decode fills the array through readArray with the element
 * class's DECODER. The Parcel pair writes and recreates it as a typed array using the element
 * class's CREATOR. The array is the only state, and it stays null until a decode or a Parcel read
 * sets it.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class DealGroupHistoryDoList implements Parcelable, Decoding {

    public static final DecodingFactory<DealGroupHistoryDoList> DECODER = new DecodingFactory<DealGroupHistoryDoList>() {
        public DealGroupHistoryDoList[] createArray(int size) {
            return new DealGroupHistoryDoList[size];
        }

        public DealGroupHistoryDoList createInstance(int type) {
            // Only type code 37481 creates the wrapper. Other codes return null.
            if (type == 37481) {
                return new DealGroupHistoryDoList();
            }
            return null;
        }
    };

    public static final Creator<DealGroupHistoryDoList> CREATOR = new Creator<DealGroupHistoryDoList>() {
        public DealGroupHistoryDoList createFromParcel(Parcel source) {
            return new DealGroupHistoryDoList(source);
        }

        public DealGroupHistoryDoList[] newArray(int size) {
            return new DealGroupHistoryDoList[size];
        }
    };

    static {
        b.a("e2978e8397410884bb1e8c31db1994cc");
    }

    public DealGroupHistoryDo[] list;

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.readMemberHash16();
            if (memberId <= 0) {
                // A non-positive id ends decoding. If id 9370 never arrived, list stays null.
                return;
            } else if (memberId == 9370) {
                // A repeated 9370 replaces the whole array instead of appending to it.
                this.list = decoder.readArray(DealGroupHistoryDo.DECODER);
            } else {
                decoder.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Typed format, matching createTypedArray on the read side.
        dest.writeTypedArray(list, flags);
    }

    public DealGroupHistoryDoList() {
    }

    private DealGroupHistoryDoList(Parcel in) {
        // createTypedArray builds each element through DealGroupHistoryDo.CREATOR, and a null
        // array that writeTypedArray wrote reads back as null.
        list = in.createTypedArray(DealGroupHistoryDo.CREATOR);
    }
}

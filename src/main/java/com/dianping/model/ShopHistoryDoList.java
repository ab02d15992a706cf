/*
 * Wraps an array of ShopHistoryDo. decode fills the array from an Unarchiver stream when member
 * hash 9370 appears, and each element is built by ShopHistoryDo.DECODER. The Parcel path writes
 * and reads the array as a typed array, with CREATOR rebuilding the container. DECODER creates
 * instances only for type code 62287.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ShopHistoryDoList implements Parcelable, Decoding {

    static {
        b.a("e2a72d127a29bcc410f8869ef2d35357");
    }

    /**
     * Type codes other than 62287 make createInstance return null.
     */
    public static final DecodingFactory<ShopHistoryDoList> DECODER = new DecodingFactory<ShopHistoryDoList>() {
        @Override
        public ShopHistoryDoList[] createArray(int size) {
            return new ShopHistoryDoList[size];
        }

        @Override
        public ShopHistoryDoList createInstance(int type) {
            if (type == 62287) {
                return new ShopHistoryDoList();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<ShopHistoryDoList> CREATOR = new Parcelable.Creator<ShopHistoryDoList>() {
        @Override
        public ShopHistoryDoList createFromParcel(Parcel in) {
            return new ShopHistoryDoList(in);
        }

        @Override
        public ShopHistoryDoList[] newArray(int size) {
            return new ShopHistoryDoList[size];
        }
    };


    public ShopHistoryDo[] list;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // The loop exits on a key of zero or below; when key 9370 is absent, list stays null
        // rather than empty.
        while (true) {
            int index = decoder.readMemberHash16();
            if (index <= 0) {
                break;
            } else if (index == 9370) {
                list = decoder.readArray(ShopHistoryDo.DECODER);
            } else {
                // Values under other keys are skipped so that reading stays aligned on member
                // hashes.
                decoder.skipAnyObject();
            }
        }
    }

    private ShopHistoryDoList(Parcel in) {
        // createTypedArray uses ShopHistoryDo.CREATOR for each element and returns null when the
        // written length was -1.
        list = in.createTypedArray(ShopHistoryDo.CREATOR);
    }

    public ShopHistoryDoList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null list is written as length -1, which the constructor above reads back as null.
        out.writeTypedArray(list, flags);
    }
}

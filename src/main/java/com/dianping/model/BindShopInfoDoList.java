/*
 * Wraps an array of BindShopInfoDo. decode fills list from the 0x249A member using
 * BindShopInfoDo.DECODER, and the Parcel path writes the array and rebuilds it with
 * BindShopInfoDo.CREATOR. The member hash is the same one the other list wrappers here use for
 * their list, so that key decodes the same way across them.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class BindShopInfoDoList implements Parcelable, Decoding {
    public static final DecodingFactory<BindShopInfoDoList> DECODER = new DecodingFactory<BindShopInfoDoList>() {
        @Override
        public BindShopInfoDoList[] createArray(int size) {
            return new BindShopInfoDoList[size];
        }

        @Override
        public BindShopInfoDoList createInstance(int type) {
            // Only type id 4987 produces an instance; other ids give null.
            if (type == 4987) {
                return new BindShopInfoDoList();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<BindShopInfoDoList> CREATOR = new Parcelable.Creator<BindShopInfoDoList>() {
        @Override
        public BindShopInfoDoList createFromParcel(Parcel p) {
            return new BindShopInfoDoList(p);
        }

        @Override
        public BindShopInfoDoList[] newArray(int size) {
            return new BindShopInfoDoList[size];
        }
    };
    public BindShopInfoDo[] list;

    static {
        b.a("b1dc14f461755a2365e67dbedd377e5b");
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int index = decoder.readMemberHash16();
            // Stops at the first hash of zero or less. Unknown members are skipped, and a repeated
            // 0x249A member replaces the earlier array.
            if (index <= 0) {
                return;
            }
            switch (index) {
                case 0x249A:
                    list = decoder.readArray(BindShopInfoDo.DECODER);
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The flags value is passed on to each element's writeToParcel, and a null list
        // round-trips as null.
        dest.writeTypedArray(list, flags);
    }

    public int describeContents() {
        return 0;
    }

    public BindShopInfoDoList() {
    }

    private BindShopInfoDoList(Parcel in) {
        list = in.createTypedArray(BindShopInfoDo.CREATOR);
    }
}

/*
 * Carries an array of ShopAccountShopInfo together with an isEnd flag and a nextStartIndex, and
 * moves that state in two ways. decode fills the fields from an Unarchiver stream by matching
 * 16-bit member hashes, while writeToParcel and the private Parcel constructor copy the same three
 * fields through an Android Parcel. DECODER produces instances only for type code 12429, and
 * CREATOR rebuilds them from a Parcel, so the write order and the read order must stay identical.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ShopAccountShopInfoList implements Parcelable, Decoding {

    static {
        b.a("efee5331eb713de7fc9211c0c7454f01");
    }

    /**
     * createInstance returns null for every type code except 12429, so the Unarchiver gets no
     * instance when the stream names a different type.
     */
    public static final DecodingFactory<ShopAccountShopInfoList> DECODER = new DecodingFactory<ShopAccountShopInfoList>() {
        @Override
        public ShopAccountShopInfoList[] createArray(int size) {
            return new ShopAccountShopInfoList[size];
        }

        @Override
        public ShopAccountShopInfoList createInstance(int type) {
            if (type == 12429) {
                return new ShopAccountShopInfoList();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<ShopAccountShopInfoList> CREATOR = new Parcelable.Creator<ShopAccountShopInfoList>() {
        @Override
        public ShopAccountShopInfoList createFromParcel(Parcel in) {
            return new ShopAccountShopInfoList(in);
        }

        @Override
        public ShopAccountShopInfoList[] newArray(int size) {
            return new ShopAccountShopInfoList[size];
        }
    };


    public ShopAccountShopInfo[] list;
    public boolean isEnd;
    public int nextStartIndex;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Keys are read until one is zero or negative; they may arrive in any order, and a field
        // whose key never appears keeps its constructor value.
        while (true) {
            int index = decoder.readMemberHash16();
            if (index <= 0) {
                break;
            } else if (index == 3851) {
                isEnd = decoder.readBoolean();
            } else if (index == 9370) {
                list = decoder.readArray(ShopAccountShopInfo.DECODER);
            } else if (index == 22275) {
                nextStartIndex = decoder.readInt();
            } else {
                // An unrecognised key's value must still be consumed, otherwise the next
                // readMemberHash16 would start inside that value and misread everything after it.
                decoder.skipAnyObject();
            }
        }
    }

    private ShopAccountShopInfoList(Parcel in) {
        // Reads mirror writeToParcel exactly (isEnd, nextStartIndex, list); isEnd becomes true
        // only when the stored int is 1.
        isEnd = in.readInt() == 1;
        nextStartIndex = in.readInt();
        list = in.createTypedArray(ShopAccountShopInfo.CREATOR);
    }

    public ShopAccountShopInfoList() {
        isEnd = false;
        nextStartIndex = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(isEnd ? 1 : 0);
        out.writeInt(nextStartIndex);
        // A null list is written with length -1, and createTypedArray turns that back into null
        // rather than an empty array.
        out.writeTypedArray(list, flags);
    }
}

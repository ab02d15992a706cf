/*
 * Holds a shop name and a shop id, both as strings. decode assigns them from an Unarchiver stream
 * by 16-bit member hash and skips unknown keys. The Parcel path writes and reads shopName and then
 * shopId. DECODER creates instances only for type code 16297.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ShopItemDo implements Parcelable, Decoding {

    static {
        b.a("05b4f0328969fd24e1b80213a5e04052");
    }

    /**
     * createInstance gives null for any type code except 16297.
     */
    public static final DecodingFactory<ShopItemDo> DECODER = new DecodingFactory<ShopItemDo>() {
        @Override
        public ShopItemDo[] createArray(int size) {
            return new ShopItemDo[size];
        }

        @Override
        public ShopItemDo createInstance(int type) {
            if (type == 16297) {
                return new ShopItemDo();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<ShopItemDo> CREATOR = new Parcelable.Creator<ShopItemDo>() {
        @Override
        public ShopItemDo createFromParcel(Parcel in) {
            return new ShopItemDo(in);
        }

        @Override
        public ShopItemDo[] newArray(int size) {
            return new ShopItemDo[size];
        }
    };


    public String shopName;
    public String shopId;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reading stops at the first key that is zero or below; either field whose key is missing
        // stays null.
        while (true) {
            int index = decoder.readMemberHash16();
            if (index <= 0) {
                break;
            } else if (index == 11651) {
                shopName = decoder.readString();
            } else if (index == 31070) {
                // Here shopId is read with readString, unlike ShopHistoryDo and ShopSaleDo, which
                // read key 31070 with readInt.
                shopId = decoder.readString();
            } else {
                // Skipping the unknown value keeps the next readMemberHash16 on a key boundary.
                decoder.skipAnyObject();
            }
        }
    }

    /**
     * Order must match writeToParcel: shopName, then shopId.
     */
    private ShopItemDo(Parcel in) {
        shopName = in.readString();
        shopId = in.readString();
    }

    public ShopItemDo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Null strings are written as null and read back as null by readString.
        out.writeString(shopName);
        out.writeString(shopId);
    }
}

/*
 * Holds a consumeCount, a date string and an int shopId. decode sets them from an Unarchiver
 * stream by 16-bit member hash, skipping unknown keys. writeToParcel and the private Parcel
 * constructor copy the same fields in the order int, string, int. DECODER creates instances only
 * for type code 17397.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ShopHistoryDo implements Parcelable, Decoding {

    static {
        b.a("6e6b355d4b53a1b64f4fe40bf07d5d6a");
    }

    /**
     * createInstance returns null for any type code other than 17397.
     */
    public static final DecodingFactory<ShopHistoryDo> DECODER = new DecodingFactory<ShopHistoryDo>() {
        @Override
        public ShopHistoryDo[] createArray(int size) {
            return new ShopHistoryDo[size];
        }

        @Override
        public ShopHistoryDo createInstance(int type) {
            if (type == 17397) {
                return new ShopHistoryDo();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<ShopHistoryDo> CREATOR = new Parcelable.Creator<ShopHistoryDo>() {
        @Override
        public ShopHistoryDo createFromParcel(Parcel in) {
            return new ShopHistoryDo(in);
        }

        @Override
        public ShopHistoryDo[] newArray(int size) {
            return new ShopHistoryDo[size];
        }
    };


    public int consumeCount;
    public String date;
    public int shopId;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // The loop reads keys until one is zero or below; the int fields default to 0 and date to
        // null when their keys are absent.
        while (true) {
            int index = decoder.readMemberHash16();
            if (index <= 0) {
                break;
            } else if (index == 945) {
                consumeCount = decoder.readInt();
            } else if (index == 25582) {
                date = decoder.readString();
            } else if (index == 31070) {
                // Key 31070 is read as an int here, while ShopItemDo reads the same key as a
                // string.
                shopId = decoder.readInt();
            } else {
                decoder.skipAnyObject();
            }
        }
    }

    /**
     * The read order must match writeToParcel: consumeCount, date, shopId.
     */
    private ShopHistoryDo(Parcel in) {
        consumeCount = in.readInt();
        date = in.readString();
        shopId = in.readInt();
    }

    public ShopHistoryDo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null date is written by writeString and read back as null.
        out.writeInt(consumeCount);
        out.writeString(date);
        out.writeInt(shopId);
    }
}

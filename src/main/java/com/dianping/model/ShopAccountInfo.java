/*
 * Pairs an integer shopAccountId with an accountName string, decoded from a keyed archive stream
 * or copied through an Android Parcel. The archive reader obtains an empty instance from DECODER
 * and calls decode, and CREATOR rebuilds one through the private constructor, which reads the two
 * fields in the order writeToParcel writes them.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ShopAccountInfo implements Parcelable, Decoding {

    static {
        b.a("72e92b41cf3961d9963eb66bcd25f8b4");
    }

    public static final DecodingFactory<ShopAccountInfo> DECODER = new DecodingFactory<ShopAccountInfo>() {
        public ShopAccountInfo[] createArray(int size) {
            return (new ShopAccountInfo[size]);
        }

        public ShopAccountInfo createInstance(int type) {
            // Returns null for all type ids except this one.
            if (type == 61519) {
                return (new ShopAccountInfo());
            }
            return null;
        }

    };

    public static final Parcelable.Creator<ShopAccountInfo> CREATOR = new Parcelable.Creator<ShopAccountInfo>() {
        public ShopAccountInfo createFromParcel(Parcel in) {
            return (new ShopAccountInfo(in));
        }

        public ShopAccountInfo[] newArray(int size) {
            return (new ShopAccountInfo[size]);
        }

    };
    public int shopAccountId;
    public String accountName;

    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads keys until one is zero or less; a missing id stays 0 and a missing name stays
        // null.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 52175:
                    shopAccountId = decoder.readInt();
                    break;
                case 54591:
                    accountName = decoder.readString();
                    break;
                default:
                    // Unrecognized keys have their values skipped so decoding continues at the
                    // next key.
                    decoder.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return (0);
    }

    public void writeToParcel(Parcel out, int flags) {
        // The order is int then string, and the constructor reads the same order; swapping one
        // side would misread both fields.
        out.writeInt(shopAccountId);
        out.writeString(accountName);
    }


    public ShopAccountInfo() {
    }

    @SuppressWarnings("unchecked")
    private ShopAccountInfo(Parcel in) {
        shopAccountId = in.readInt();
        accountName = in.readString();
    }

}

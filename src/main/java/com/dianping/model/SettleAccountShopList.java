/*
 * Holds a list of SettleAccountShop entries plus a separate integer count, filled either from a
 * keyed archive stream through decode or from an Android Parcel through the private constructor.
 * The archive reader gets an empty instance from DECODER and then calls decode, while CREATOR
 * rebuilds an instance from a Parcel that writeToParcel produced. The two paths share only the
 * public fields, and the Parcel path needs writeToParcel and the Parcel constructor to keep the
 * same field order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class SettleAccountShopList implements Parcelable, Decoding {

    static {
        b.a("d37d2258115c5a2c8f2772ec0bedd19b");
    }

    public static final DecodingFactory<SettleAccountShopList> DECODER = new DecodingFactory<SettleAccountShopList>() {
        public SettleAccountShopList[] createArray(int size) {
            return (new SettleAccountShopList[size]);
        }

        public SettleAccountShopList createInstance(int type) {
            // Only this one type id yields an instance; any other id gets null, so a caller of
            // createInstance must handle a null result.
            if (type == 32109) {
                return (new SettleAccountShopList());
            }
            return null;
        }

    };

    public static final Parcelable.Creator<SettleAccountShopList> CREATOR = new Parcelable.Creator<SettleAccountShopList>() {
        public SettleAccountShopList createFromParcel(Parcel in) {
            return (new SettleAccountShopList(in));
        }

        public SettleAccountShopList[] newArray(int size) {
            return (new SettleAccountShopList[size]);
        }

    };
    public SettleAccountShop[] list;
    public int listSize;

    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads key and value pairs until a key of zero or less marks the end; fields whose keys
        // never appear keep their defaults (null list, zero listSize), and a repeated key
        // overwrites the earlier value.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 48593:
                    listSize = decoder.readInt();
                    break;
                case 9370:
                    list = decoder.readArray(SettleAccountShop.DECODER);
                    break;
                default:
                    // The value under an unknown key is skipped so the next readMemberHash16
                    // starts at the following key rather than inside this value.
                    decoder.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return (0);
    }

    public void writeToParcel(Parcel out, int flags) {
        // A null list is written so that createTypedArray hands back null, not an empty array.
        out.writeTypedArray(list, flags);
        out.writeInt(listSize);
    }


    public SettleAccountShopList() {
    }

    @SuppressWarnings("unchecked")
    private SettleAccountShopList(Parcel in) {
        list = in.createTypedArray(SettleAccountShop.CREATOR);
        listSize = in.readInt();
    }

}

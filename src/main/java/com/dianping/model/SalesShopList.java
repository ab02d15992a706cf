/*
 * Wraps an array of SalesShopDo so the whole list can be decoded from an archive or passed in a
 * Parcel. Element work is delegated: decode hands SalesShopDo.DECODER to readArray, and the parcel
 * methods use SalesShopDo.CREATOR and its writeToParcel for each element.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class SalesShopList implements Parcelable, Decoding {
    static {
        b.a("ca632f07cbfd9868a8e5cfbe327e984a");
    }

    public static final DecodingFactory<SalesShopList> DECODER = new DecodingFactory<SalesShopList>() {
        @Override
        public SalesShopList[] createArray(int size) {
            return new SalesShopList[size];
        }

        @Override
        public SalesShopList createInstance(int type) {
            if (type == 24575) {
                return new SalesShopList();
            }
            return null;
        }

    };

    public static final Parcelable.Creator<SalesShopList> CREATOR = new Parcelable.Creator<SalesShopList>() {
        @Override
        public SalesShopList createFromParcel(Parcel source) {
            SalesShopList object = new SalesShopList();
            // If the writer had a null list, Parcel records a length of -1 and createTypedArray
            // returns null here, so list may be null after unparceling.
            object.list = source.createTypedArray(SalesShopDo.CREATOR);
            return object;
        }

        @Override
        public SalesShopList[] newArray(int size) {
            return new SalesShopList[size];
        }

    };

    public SalesShopDo[] list;


    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            // A key of zero or less ends the member loop, and list stays null if its key never
            // appears.
            if (key <= 0)
                break;
            switch (key) {
                case 9370:
                    list = decoder.readArray(SalesShopDo.DECODER);
                    break;

                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element is written by SalesShopDo.writeToParcel after the array length, which
        // createTypedArray reads back first.
        dest.writeTypedArray(list, flags);

    }



}

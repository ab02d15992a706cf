/*
 * Groups shop account data (shopAccountName, shopAccountType and a ShopAccountProfile), a
 * customerShopName, a String array named reddotList and an array of MyModuleItemNew. In decode,
 * the items and the profile are built through their own DECODERs. A single decode can therefore
 * fill a whole tree: items, then each item's red dot and sub-items. The Parcel path writes and
 * reads the same six fields in one fixed order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class MyModuleNew implements Parcelable, ArchiveDecodable {
    public static final ArchiveFactory<MyModuleNew> DECODER = new ArchiveFactory<MyModuleNew>() {
        @Override
        public MyModuleNew[] createArray(int i) {
            return new MyModuleNew[i];
        }

        @Override
        public MyModuleNew createInstance(int i) {
            // Only type hash 25927 gives an instance, and every other hash gives null.
            if (i == 25927) {
                return new MyModuleNew();
            }
            return null;
        }
    };

    static {
        PaladinResources.record("0f4873e1d60e31192921c7ab5116cc7c");
    }

    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<MyModuleNew> CREATOR = new Parcelable.Creator<MyModuleNew>() {

        @Override
        public MyModuleNew createFromParcel(Parcel source) {
            return new MyModuleNew(source);
        }

        @Override
        public MyModuleNew[] newArray(int size) {
            return new MyModuleNew[size];
        }
    };


    public String customerShopName;

    public int shopAccountType;


    public String[] reddotList;

    public String shopAccountName;

    public MyModuleItemNew itemList[];

    public ShopAccountProfile shopAccountProfile;


    @Override
    public void decode(ArchiveDecoder urlfilter) throws ArchiveException {
        while (true) {
            int i = urlfilter.readMemberHash();
            if (i <= 0) {
                break;
            }
            switch (i) {
                default:
                    urlfilter.skipAny();
                    break;

                case 2167:
                    // Each element is decoded by MyModuleItemNew.DECODER, which in turn decodes
                    // that item's red dot and sub-items.
                    itemList = urlfilter.readArray(MyModuleItemNew.DECODER);
                    break;

                case 19550:
                    shopAccountProfile = urlfilter.readObject(ShopAccountProfile.DECODER);
                    break;

                case 32302:
                    customerShopName = urlfilter.readString();
                    break;

                case 35502:
                    shopAccountName = urlfilter.readString();
                    break;

                case 40414:
                    shopAccountType = urlfilter.readInt();
                    break;

                case 43949:
                    // reddotList is read as a plain String array, not as MyRedDot objects.
                    reddotList = urlfilter.readStringArray();
                    break;
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order must match the private constructor exactly: String, int, String array, String,
        // typed array, Parcelable. If one step is moved, every later field reads the wrong slot.
        parcel.writeString(customerShopName);
        parcel.writeInt(shopAccountType);
        parcel.writeStringArray(reddotList);
        parcel.writeString(shopAccountName);
        parcel.writeTypedArray(itemList, i);
        parcel.writeParcelable(shopAccountProfile, i);
    }

    public MyModuleNew() {
    }

    private MyModuleNew(Parcel parcel) {
        customerShopName = parcel.readString();
        shopAccountType = parcel.readInt();
        reddotList = parcel.createStringArray();
        shopAccountName = parcel.readString();
        itemList = parcel.<MyModuleItemNew>createTypedArray(MyModuleItemNew.CREATOR);
        // The profile is restored through readParcelable with a SingleClassLoader built around
        // ShopAccountProfile.class. A null profile written by writeParcelable reads back as null.
        shopAccountProfile = (ShopAccountProfile) parcel.readParcelable(new SingleClassLoader(ShopAccountProfile.class));
    }


}

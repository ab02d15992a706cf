/*
 * Wraps an array of BillCustomerDo as the list member of a response, decoded from the archive
 * stream or copied through a Parcel. Each element is decoded by BillCustomerDo.DECODER and
 * parceled through BillCustomerDo's own writeToParcel and CREATOR, so this class only frames the
 * array.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class BillCustomerListRes implements Parcelable, Decoding {
    public static final DecodingFactory<BillCustomerListRes> DECODER = new DecodingFactory<BillCustomerListRes>() {
        @Override
        public BillCustomerListRes[] createArray(int size) {
            return new BillCustomerListRes[size];
        }

        @Override
        public BillCustomerListRes createInstance(int type) {
            // Returns an instance only for type id 35549, otherwise null.
            if (type == 35549) {
                return new BillCustomerListRes();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<BillCustomerListRes> CREATOR = new Parcelable.Creator<BillCustomerListRes>() {
        @Override
        public BillCustomerListRes createFromParcel(Parcel p) {
            return new BillCustomerListRes(p);
        }

        @Override
        public BillCustomerListRes[] newArray(int size) {
            return new BillCustomerListRes[size];
        }
    };
    public BillCustomerDo[] list;

    static {
        b.a("0d0a35cadee8cfb714e4b557010bbcc5");
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int index = decoder.readMemberHash16();
            // A hash of zero or less ends the object; if the 0x249A member never arrives, list
            // stays null.
            if (index <= 0) {
                return;
            }
            switch (index) {
                case 0x249A:
                    list = decoder.readArray(BillCustomerDo.DECODER);
                    break;

                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null list is written as a null marker and comes back as null from createTypedArray, so
        // an absent list survives the round trip.
        out.writeTypedArray(list, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BillCustomerListRes() {
    }

    private BillCustomerListRes(Parcel in) {
        list = in.createTypedArray(BillCustomerDo.CREATOR);
    }
}

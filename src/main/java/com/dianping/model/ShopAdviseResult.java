/*
 * Pairs an array of ShopAdviseDetail with a picURL string. decode fills both fields from an
 * Unarchiver stream keyed by 16-bit member hashes, and it delegates each array element to
 * ShopAdviseDetail.DECODER. The Parcel path writes the array first and then the string, and the
 * private constructor reads them back in that same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ShopAdviseResult implements Parcelable, Decoding {

    static {
        b.a("466b28d25cea357a53e616656c071df4");
    }

    /**
     * createInstance answers only type code 39596 and returns null otherwise.
     */
    public static final DecodingFactory<ShopAdviseResult> DECODER = new DecodingFactory<ShopAdviseResult>() {
        @Override
        public ShopAdviseResult[] createArray(int size) {
            return new ShopAdviseResult[size];
        }

        @Override
        public ShopAdviseResult createInstance(int type) {
            if (type == 39596) {
                return new ShopAdviseResult();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<ShopAdviseResult> CREATOR = new Parcelable.Creator<ShopAdviseResult>() {
        @Override
        public ShopAdviseResult createFromParcel(Parcel in) {
            return new ShopAdviseResult(in);
        }

        @Override
        public ShopAdviseResult[] newArray(int size) {
            return new ShopAdviseResult[size];
        }
    };


    public ShopAdviseDetail[] shopAdviseList;
    public String picURL;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // The loop ends at a key of zero or below; unknown keys are skipped, and fields whose keys
        // are absent stay null.
        while (true) {
            int index = decoder.readMemberHash16();
            if (index <= 0) {
                break;
            } else if (index == 4572) {
                picURL = decoder.readString();
            } else if (index == 24222) {
                // Each element is created and decoded through ShopAdviseDetail.DECODER, so element
                // rules such as its 4508 type check apply here too.
                shopAdviseList = decoder.readArray(ShopAdviseDetail.DECODER);
            } else {
                decoder.skipAnyObject();
            }
        }
    }

    private ShopAdviseResult(Parcel in) {
        // The array must come first, because writeToParcel writes it before picURL; swapping
        // either side would misread both fields.
        shopAdviseList = in.createTypedArray(ShopAdviseDetail.CREATOR);
        picURL = in.readString();
    }

    public ShopAdviseResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeTypedArray calls writeToParcel on each element and marks a null array with length
        // -1.
        out.writeTypedArray(shopAdviseList, flags);
        out.writeString(picURL);
    }
}

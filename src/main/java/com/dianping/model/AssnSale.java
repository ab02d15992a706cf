/*
 * Holds a contact's phone number and name as two strings. decode fills them from an archive
 * stream, and writeToParcel with the private Parcel constructor copies them through an Android
 * Parcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

/**
 * 联系人
 */
public class AssnSale implements Parcelable, Decoding {

    static {
        b.a("8fc7dd00952391ef3ec4b5472cf22535");
    }

    public static final DecodingFactory<AssnSale> DECODER = new DecodingFactory<AssnSale>() {
        @Override
        public AssnSale[] createArray(int size) {
            return new AssnSale[size];
        }

        public AssnSale createInstance(int type) {
            // Creates an instance only for type code 19999, otherwise null.
            return (type == 19999 ? new AssnSale() : null);
        }

    };

    public static final Creator<AssnSale> CREATOR = new Creator<AssnSale>() {
        @Override
        public AssnSale createFromParcel(Parcel source) {
            return new AssnSale(source);
        }

        @Override
        public AssnSale[] newArray(int size) {
            return new AssnSale[size];
        }
    };

    public String salePhone;

    public String saleName;

    @Override
    public void decode(final Unarchiver decoder) throws ArchiveException {
        // Either string stays null if its key never appears before the terminating key of zero or
        // less.
        while (true) {
            final int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }

            switch (key) {
                case 45523:
                    salePhone = decoder.readString();
                    break;
                case 57519:
                    saleName = decoder.readString();
                    break;
                default:
                    // Values under keys this class does not know are skipped so decoding can
                    // continue.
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
    public void writeToParcel(final Parcel dest, final int flags) {
        // salePhone is written before saleName, and the Parcel constructor reads them in that same
        // order; swapping either side would swap the two values.
        dest.writeString(salePhone);
        dest.writeString(saleName);
    }

    public AssnSale() {
    }

    private AssnSale(final Parcel in) {
        salePhone = in.readString();
        saleName = in.readString();
    }
}

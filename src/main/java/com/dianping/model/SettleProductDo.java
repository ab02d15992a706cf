/*
 * Carries a product name and an integer product code, decoded from a keyed archive stream or
 * copied through an Android Parcel. The archive reader gets an empty instance from DECODER and
 * fills it with decode, and CREATOR feeds the private Parcel constructor, which must read fields
 * in the order writeToParcel wrote them.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class SettleProductDo implements Parcelable, Decoding {

    static {
        b.a("d9331649d19adca97370bc226d997d39");
    }

    public static final DecodingFactory<SettleProductDo> DECODER = new DecodingFactory<SettleProductDo>() {
        public SettleProductDo[] createArray(int size) {
            return (new SettleProductDo[size]);
        }

        public SettleProductDo createInstance(int type) {
            // Returns null for every type id except this one.
            if (type == 22552) {
                return (new SettleProductDo());
            }
            return null;
        }

    };

    public static final Parcelable.Creator<SettleProductDo> CREATOR = new Parcelable.Creator<SettleProductDo>() {
        public SettleProductDo createFromParcel(Parcel in) {
            return (new SettleProductDo(in));
        }

        public SettleProductDo[] newArray(int size) {
            return (new SettleProductDo[size]);
        }

    };
    public String productName;
    public int productCode;

    public void decode(Unarchiver decoder) throws ArchiveException {
        // Loops until readMemberHash16 yields zero or less; keys may arrive in any order, and any
        // field absent from the stream stays null or 0.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 36133:
                    productCode = decoder.readInt();
                    break;
                case 22916:
                    productName = decoder.readString();
                    break;
                default:
                    // Skipping the value of an unrecognized key keeps the reader aligned on the
                    // next key.
                    decoder.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return (0);
    }

    public void writeToParcel(Parcel out, int flags) {
        // The order here is string then int, and the Parcel constructor reads the same order;
        // swapping either side alone would misread both fields.
        out.writeString(productName);
        out.writeInt(productCode);
    }


    public SettleProductDo() {
    }

    @SuppressWarnings("unchecked")
    private SettleProductDo(Parcel in) {
        productName = in.readString();
        productCode = in.readInt();
    }

}

/*
 * Describes one product with a name, an integer type and a nested array of SettlementTypeItem
 * entries, readable from a keyed archive stream or an Android Parcel. The nested array is decoded
 * through SettlementTypeItem.DECODER and parceled through SettlementTypeItem.CREATOR, so the
 * element layout belongs to that class. decode accepts keys in any order, while the Parcel path
 * fixes the order array, name, type.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class SettlementItem implements Parcelable, Decoding {

    static {
        b.a("2f4d2388555fb0e801a712fc3f3bda43");
    }

    public static final DecodingFactory<SettlementItem> DECODER = new DecodingFactory<SettlementItem>() {
        public SettlementItem[] createArray(int size) {
            return (new SettlementItem[size]);
        }

        public SettlementItem createInstance(int type) {
            // Returns a fresh instance only for this type id, and null for all others.
            if (type == 13657) {
                return (new SettlementItem());
            }
            return null;
        }

    };

    public static final Parcelable.Creator<SettlementItem> CREATOR = new Parcelable.Creator<SettlementItem>() {
        public SettlementItem createFromParcel(Parcel in) {
            return (new SettlementItem(in));
        }

        public SettlementItem[] newArray(int size) {
            return (new SettlementItem[size]);
        }

    };
    public SettlementTypeItem[] settlementTypeList;
    public String productName;
    public int productType;

    public void decode(Unarchiver decoder) throws ArchiveException {
        // Stops at the first key of zero or less; absent keys leave settlementTypeList and
        // productName null and productType 0.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 22916:
                    productName = decoder.readString();
                    break;
                case 4460:
                    settlementTypeList = decoder.readArray(SettlementTypeItem.DECODER);
                    break;
                case 25128:
                    productType = decoder.readInt();
                    break;
                default:
                    // Values under unknown keys are consumed and discarded so the loop resumes on
                    // the next key.
                    decoder.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return (0);
    }

    public void writeToParcel(Parcel out, int flags) {
        // The array comes first, then the string, then the int; the private constructor reads in
        // this same order, and reordering one side would misread every field.
        out.writeTypedArray(settlementTypeList, flags);
        out.writeString(productName);
        out.writeInt(productType);
    }


    public SettlementItem() {
    }

    @SuppressWarnings("unchecked")
    private SettlementItem(Parcel in) {
        settlementTypeList = in.createTypedArray(SettlementTypeItem.CREATOR);
        productName = in.readString();
        productType = in.readInt();
    }

}

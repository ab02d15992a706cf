/*
 * Holds one page of SettlementItem entries with a nextStartIndex and an isEnd flag, filled from a
 * keyed archive stream or an Android Parcel. decode uses SettlementItem.DECODER for the array
 * elements, and the Parcel path uses SettlementItem.CREATOR. The values are stored as received;
 * nothing here derives nextStartIndex or isEnd from the list.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class SettlementList implements Parcelable, Decoding {

    static {
        b.a("16dfaea73439e3f69156635b871669f5");
    }

    public static final DecodingFactory<SettlementList> DECODER = new DecodingFactory<SettlementList>() {
        public SettlementList[] createArray(int size) {
            return (new SettlementList[size]);
        }

        public SettlementList createInstance(int type) {
            // Only this type id produces an instance, and others get null.
            if (type == 3873) {
                return (new SettlementList());
            }
            return null;
        }

    };

    public static final Parcelable.Creator<SettlementList> CREATOR = new Parcelable.Creator<SettlementList>() {
        public SettlementList createFromParcel(Parcel in) {
            return (new SettlementList(in));
        }

        public SettlementList[] newArray(int size) {
            return (new SettlementList[size]);
        }

    };
    public int nextStartIndex;
    public boolean isEnd;
    public SettlementItem[] list;

    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads until a key of zero or less; an absent isEnd stays false, an absent nextStartIndex
        // stays 0 and an absent list stays null.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 3851:
                    isEnd = decoder.readBoolean();
                    break;
                case 9370:
                    list = decoder.readArray(SettlementItem.DECODER);
                    break;
                case 22275:
                    nextStartIndex = decoder.readInt();
                    break;
                default:
                    // Unknown keys are skipped so their values are not taken for the next key.
                    decoder.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return (0);
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(nextStartIndex);
        // isEnd travels through the Parcel as the int 1 or 0, so true is written as 1 and read
        // back as true.
        out.writeInt((isEnd ? 1 : 0));
        out.writeTypedArray(list, flags);
    }


    public SettlementList() {
    }

    @SuppressWarnings("unchecked")
    private SettlementList(Parcel in) {
        nextStartIndex = in.readInt();
        // Only exactly 1 reads back as true; 0 or any other int gives false.
        isEnd = in.readInt() == 1;
        list = in.createTypedArray(SettlementItem.CREATOR);
    }

}

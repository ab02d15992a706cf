/*
 * Wraps an array of DealGroupRevenueDo records. decode fills the array by delegating each element
 * to DealGroupRevenueDo.DECODER. The Parcel path writes the array and rebuilds it through
 * DealGroupRevenueDo.CREATOR, so the element format on both paths is set by that class rather than
 * here.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class DealGroupRevenueDoList implements Parcelable, Decoding {
    static {
        b.a("3bbe0cb2b5a84a840c46b2e9808f2060");
    }

    public static final DecodingFactory<DealGroupRevenueDoList> DECODER = new DecodingFactory<DealGroupRevenueDoList>() {
        @Override
        public DealGroupRevenueDoList[] createArray(int size) {
            return new DealGroupRevenueDoList[size];
        }

        @Override
        public DealGroupRevenueDoList createInstance(int type) {
            // Only type code 5868 produces an instance; every other code returns null.
            if (type == 5868) {
                return new DealGroupRevenueDoList();
            }
            return null;
        }
    };

    public DealGroupRevenueDo[] list;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int readMember = decoder.readMemberHash16();
            // A non-positive key ends decoding; if key 9370 never appears, list stays null.
            if (readMember <= 0) {
                return;
            }
            switch (readMember) {
                case 9370:
                    // Each occurrence of key 9370 replaces the whole array rather than appending
                    // to it.
                    list = decoder.readArray(DealGroupRevenueDo.DECODER);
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
    public void writeToParcel(Parcel parcel, int i) {
        // writeTypedArray writes a null array as a marker that createTypedArray turns back into
        // null, so a list that was never decoded round-trips as null rather than as an empty
        // array.
        parcel.writeTypedArray(list, i);
    }

    public static final Parcelable.Creator<DealGroupRevenueDoList> CREATOR = new Parcelable.Creator<DealGroupRevenueDoList>() {

        @Override
        public DealGroupRevenueDoList createFromParcel(Parcel parcel) {
            return new DealGroupRevenueDoList(parcel);
        }

        @Override
        public DealGroupRevenueDoList[] newArray(int size) {
            return new DealGroupRevenueDoList[size];
        }
    };

    public DealGroupRevenueDoList() {
    }

    private DealGroupRevenueDoList(Parcel parcel) {
        // Must use DealGroupRevenueDo.CREATOR to match the typed write above. Each element is
        // rebuilt through that class's private Parcel constructor.
        list = parcel.createTypedArray(DealGroupRevenueDo.CREATOR);
    }
}

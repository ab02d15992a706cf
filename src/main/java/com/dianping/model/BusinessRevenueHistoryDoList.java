/*
 * Wraps an array of BusinessRevenueHistoryDo entries. decode reads the array from archive data,
 * using the element class's DECODER for each entry. The parcel path writes it as a typed array and
 * rebuilds it through the element class's CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class BusinessRevenueHistoryDoList implements Parcelable, Decoding {

    static {
        b.a("9aa930e83adf84d941ec39e65b3412d9");
    }

    public static final Parcelable.Creator<BusinessRevenueHistoryDoList> CREATOR = new Parcelable.Creator<BusinessRevenueHistoryDoList>() {
        public BusinessRevenueHistoryDoList[] newArray(final int size) {
            return new BusinessRevenueHistoryDoList[size];
        }

        public BusinessRevenueHistoryDoList createFromParcel(final Parcel parcel) {
            return new BusinessRevenueHistoryDoList(parcel);
        }
    };
    public static final DecodingFactory<BusinessRevenueHistoryDoList> DECODER = new DecodingFactory<BusinessRevenueHistoryDoList>() {
        public BusinessRevenueHistoryDoList[] createArray(final int size) {
            return new BusinessRevenueHistoryDoList[size];
        }

        public BusinessRevenueHistoryDoList createInstance(final int type) {
            // Only type 35127 creates a list; other types return null.
            if (type == 35127) {
                return new BusinessRevenueHistoryDoList();
            }
            return null;
        }
    };


    public BusinessRevenueHistoryDo[] list;

    /**
     * Reads members until a hash of zero or less. If the list member is absent, list stays null.
     */
    public void decode(final Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                break;
            }
            switch (memberHash) {
                case 9370:
                    // Each element is built by BusinessRevenueHistoryDo.DECODER, which accepts
                    // only type 18514.
                    this.list = unarchiver.readArray(BusinessRevenueHistoryDo.DECODER);
                    continue;
                default:
                    // Skipping unknown members lets the loop reach the end marker without
                    // misreading data.
                    unarchiver.skipAnyObject();
                    continue;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(final Parcel parcel, final int flags) {
        // writeTypedArray writes the length and then each element, or -1 when list is null.
        parcel.writeTypedArray(this.list, flags);
    }

    public BusinessRevenueHistoryDoList() {
    }

    private BusinessRevenueHistoryDoList(final Parcel parcel) {
        // createTypedArray returns null after a -1 length, so an absent list round-trips as null.
        this.list = parcel.createTypedArray(BusinessRevenueHistoryDo.CREATOR);
    }
}

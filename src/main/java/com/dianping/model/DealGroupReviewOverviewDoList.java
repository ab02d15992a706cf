/*
 * Holds the same six list-metadata fields as DealGroupReviewDetailDoList: record count, start
 * index, isEnd, next start index, empty message and query id. It uses the same member keys and the
 * same Parcel layout. It extends ResultList and is created by DECODER only for type code 45342, so
 * each DECODER builds only its own class. decode fills the fields from an Unarchiver, and
 * writeToParcel and the private constructor carry them through a Parcel in one fixed order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class DealGroupReviewOverviewDoList extends ResultList {
    static {
        b.a("7bd0ee7dda65a5529703b649d6423bcb");
    }

    public static final DecodingFactory<DealGroupReviewOverviewDoList> DECODER = new DecodingFactory<DealGroupReviewOverviewDoList>() {
        @Override
        public DealGroupReviewOverviewDoList[] createArray(int size) {
            return new DealGroupReviewOverviewDoList[size];
        }

        @Override
        public DealGroupReviewOverviewDoList createInstance(int type) {
            // Any other type code returns null instead of an instance.
            if (type == 45342) {
                return new DealGroupReviewOverviewDoList();
            }
            return null;
        }
    };

    public int recordCount;
    public int startIndex;
    public boolean isEnd;
    public int nextStartIndex;
    public String emptyMsg;
    public String queryID;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int readMember = decoder.readMemberHash16();
            // A key of zero or less ends decoding. Example: keys 6013 then 0 set recordCount and
            // leave isEnd false and both strings null.
            if (readMember <= 0) {
                return;
            }
            switch (readMember) {
                // isEnd is read with readBoolean; every other member here is an int or a string.
                case 3851:
                    isEnd = decoder.readBoolean();
                    break;
                case 6013:
                    recordCount = decoder.readInt();
                    break;
                case 11655:
                    queryID = decoder.readString();
                    break;
                case 22275:
                    nextStartIndex = decoder.readInt();
                    break;
                case 42085:
                    emptyMsg = decoder.readString();
                    break;
                case 43620:
                    startIndex = decoder.readInt();
                    break;
                // Keys not handled above go to skipAnyObject so that decoding continues with the
                // next key.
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
        // Positional layout that the private constructor reads back in the same order; changing
        // one side alone shifts every later field.
        parcel.writeInt(recordCount);
        parcel.writeInt(startIndex);
        // isEnd is stored as the int 1 or 0.
        parcel.writeInt((isEnd ? 1 : 0));
        parcel.writeInt(nextStartIndex);
        parcel.writeString(emptyMsg);
        parcel.writeString(queryID);
    }

    public static final Parcelable.Creator<DealGroupReviewOverviewDoList> CREATOR = new Parcelable.Creator<DealGroupReviewOverviewDoList>() {

        @Override
        public DealGroupReviewOverviewDoList createFromParcel(Parcel parcel) {
            return new DealGroupReviewOverviewDoList(parcel);
        }

        @Override
        public DealGroupReviewOverviewDoList[] newArray(int size) {
            return new DealGroupReviewOverviewDoList[size];
        }
    };

    public DealGroupReviewOverviewDoList() {
    }

    private DealGroupReviewOverviewDoList(Parcel parcel) {
        recordCount = parcel.readInt();
        startIndex = parcel.readInt();
        // Only a stored 1 gives true, so a round trip of isEnd = true writes 1 and reads back
        // true.
        isEnd = (parcel.readInt() == 1);
        nextStartIndex = parcel.readInt();
        emptyMsg = parcel.readString();
        queryID = parcel.readString();
    }
}

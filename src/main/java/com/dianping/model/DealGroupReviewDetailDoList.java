/*
 * Holds list metadata for review details: a record count, a start index, a next start index, an
 * isEnd flag, an empty-list message and a query id. The class extends ResultList. DECODER creates
 * it for type code 13443, and decode fills these six fields from an Unarchiver. writeToParcel and
 * the private Parcel constructor carry the same six fields in one fixed order, and CREATOR uses
 * that constructor. Fields missing from the input keep 0, false or null.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class DealGroupReviewDetailDoList extends ResultList {
    static {
        b.a("f3ebd17e034a2809407e79be8fd4d80a");
    }

    public static final DecodingFactory<DealGroupReviewDetailDoList> DECODER = new DecodingFactory<DealGroupReviewDetailDoList>() {
        @Override
        public DealGroupReviewDetailDoList[] createArray(int size) {
            return new DealGroupReviewDetailDoList[size];
        }

        @Override
        public DealGroupReviewDetailDoList createInstance(int type) {
            // Only type code 13443 gives an instance; other codes give null.
            if (type == 13443) {
                return new DealGroupReviewDetailDoList();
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
            // Decoding stops at the first zero or negative key; later data is not read by this
            // method.
            if (readMember <= 0) {
                return;
            }
            switch (readMember) {
                // isEnd is the only member read with readBoolean; the others are read as ints or
                // strings.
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
                // Members without a case here are skipped through skipAnyObject, so extra keys in
                // the input do not stop decoding.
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
        // The order recordCount, startIndex, isEnd, nextStartIndex, emptyMsg, queryID must match
        // the reads in the private constructor, since Parcel values are read back by position.
        parcel.writeInt(recordCount);
        parcel.writeInt(startIndex);
        // The boolean is written as 1 or 0.
        parcel.writeInt((isEnd ? 1 : 0));
        parcel.writeInt(nextStartIndex);
        parcel.writeString(emptyMsg);
        parcel.writeString(queryID);
    }

    public static final Parcelable.Creator<DealGroupReviewDetailDoList> CREATOR = new Parcelable.Creator<DealGroupReviewDetailDoList>() {

        @Override
        public DealGroupReviewDetailDoList createFromParcel(Parcel parcel) {
            return new DealGroupReviewDetailDoList(parcel);
        }

        @Override
        public DealGroupReviewDetailDoList[] newArray(int size) {
            return new DealGroupReviewDetailDoList[size];
        }
    };

    public DealGroupReviewDetailDoList() {
    }

    private DealGroupReviewDetailDoList(Parcel parcel) {
        recordCount = parcel.readInt();
        startIndex = parcel.readInt();
        // Only a stored 1 gives true; any other int read back at this position, such as 0, gives
        // false.
        isEnd = (parcel.readInt() == 1);
        nextStartIndex = parcel.readInt();
        emptyMsg = parcel.readString();
        queryID = parcel.readString();
    }
}

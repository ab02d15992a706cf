/*
 * Extends ResultList with six paging fields: a record count, a start index, an end flag, a next
 * start index, an empty message and a query id. decode reads these fields from an Unarchiver by
 * member id. The Parcel methods copy the same six fields in one fixed sequence. DECODER answers
 * only type code 51562, and CREATOR rebuilds the object from a Parcel that writeToParcel produced.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class DealDelayList extends ResultList {

    public static final DecodingFactory<DealDelayList> DECODER = new DecodingFactory<DealDelayList>() {
        public DealDelayList[] createArray(int size) {
            return new DealDelayList[size];
        }

        public DealDelayList createInstance(int type) {
            // A call with 51562 returns a new object with every field at its default. Any other
            // code returns null.
            if (type == 51562) {
                return new DealDelayList();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<DealDelayList> CREATOR = new Parcelable.Creator<DealDelayList>() {
        public DealDelayList createFromParcel(Parcel source) {
            return new DealDelayList(source);
        }

        public DealDelayList[] newArray(int size) {
            return new DealDelayList[size];
        }
    };

    static {
        b.a("88f3b4dba6960b6c9d6faf7fb2465cb7");
    }

    public int recordCount;
    public int startIndex;
    public boolean isEnd;
    public int nextStartIndex;
    public String emptyMsg;
    public String queryID;

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.readMemberHash16();
            // Any id at or below zero ends decoding. Fields that were not sent keep their defaults
            // of 0, false or null.
            if (memberId <= 0) {
                return;
            } else if (memberId == 3851) {
                // Ids are matched regardless of order, and a repeated id overwrites the earlier
                // value.
                this.isEnd = decoder.readBoolean();
            } else if (memberId == 6013) {
                this.recordCount = decoder.readInt();
            } else if (memberId == 11655) {
                this.queryID = decoder.readString();
            } else if (memberId == 22275) {
                this.nextStartIndex = decoder.readInt();
            } else if (memberId == 42085) {
                this.emptyMsg = decoder.readString();
            } else if (memberId == 43620) {
                this.startIndex = decoder.readInt();
            } else {
                // Unknown members are skipped, which keeps the known members after them readable.
                decoder.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Six values are written in this exact order, and the constructor reads them in the same
        // order. A new field must go into the same position in both methods.
        dest.writeInt(recordCount);
        dest.writeInt(startIndex);
        // isEnd is written as the int 1 or 0. The constructor turns only 1 back into true, so any
        // other int reads as false.
        dest.writeInt(isEnd ? 1 : 0);
        dest.writeInt(nextStartIndex);
        dest.writeString(emptyMsg);
        dest.writeString(queryID);
    }

    public DealDelayList() {
    }

    private DealDelayList(Parcel in) {
        recordCount = in.readInt();
        startIndex = in.readInt();
        isEnd = in.readInt() == 1;
        nextStartIndex = in.readInt();
        emptyMsg = in.readString();
        queryID = in.readString();
    }
}

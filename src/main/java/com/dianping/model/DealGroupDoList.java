/*
 * Extends ResultList with the same six paging fields and member ids as DealDelayList, and differs
 * only in its class and its type code 29415. decode reads the fields from an Unarchiver by id. The
 * Parcel pair copies them in the order recordCount, startIndex, isEnd, nextStartIndex, emptyMsg,
 * queryID.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class DealGroupDoList extends ResultList {

    public static final DecodingFactory<DealGroupDoList> DECODER = new DecodingFactory<DealGroupDoList>() {
        public DealGroupDoList[] createArray(int size) {
            return new DealGroupDoList[size];
        }

        public DealGroupDoList createInstance(int type) {
            // A call with 29415 returns a new empty object. 51562, the DealDelayList code, or any
            // other value returns null here.
            if (type == 29415) {
                return new DealGroupDoList();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<DealGroupDoList> CREATOR = new Parcelable.Creator<DealGroupDoList>() {
        public DealGroupDoList createFromParcel(Parcel source) {
            return new DealGroupDoList(source);
        }

        public DealGroupDoList[] newArray(int size) {
            return new DealGroupDoList[size];
        }
    };

    static {
        b.a("53e27f96b930a6555c604010ebbf71d2");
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
            // A non-positive id ends the member list. Missing fields keep 0, false or null.
            if (memberId <= 0) {
                return;
            } else if (memberId == 3851) {
                // Dispatch is by id and not by position. For example, if id 3851 arrives twice,
                // the second boolean is the one kept.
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
                // Any id not listed above is skipped so that decoding can continue.
                decoder.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(recordCount);
        dest.writeInt(startIndex);
        // true is written as 1 and read back through the == 1 test. A Parcel holding 2 in this
        // slot would therefore decode as false.
        dest.writeInt(isEnd ? 1 : 0);
        dest.writeInt(nextStartIndex);
        dest.writeString(emptyMsg);
        dest.writeString(queryID);
    }

    public DealGroupDoList() {
    }

    /**
     * Reads follow the write order exactly: int, int, flag int, int, string, string.
     */
    private DealGroupDoList(Parcel in) {
        recordCount = in.readInt();
        startIndex = in.readInt();
        isEnd = in.readInt() == 1;
        nextStartIndex = in.readInt();
        emptyMsg = in.readString();
        queryID = in.readString();
    }
}

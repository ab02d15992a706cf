/*
 * Extends ResultList with paging and message fields: record count, start index, end flag, next
 * start index, an empty-result message, and a query id. decode() fills them from an archive stream
 * by member hash. writeToParcel and the private constructor move the six fields through a Parcel
 * in declaration order. Members missing from the archive keep 0, false, or null.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class CommonPairDoPageList extends ResultList {
    static {
        b.a("a0b39b26da67c29a776ab2f3057a6d04");
    }

    public static final DecodingFactory<CommonPairDoPageList> DECODER = new DecodingFactory<CommonPairDoPageList>() {
        public CommonPairDoPageList[] createArray(int size) {
            return new CommonPairDoPageList[size];
        }

        public CommonPairDoPageList createInstance(int type) {
            // Only type code 22214 creates an instance; any other returns null.
            if (type == 22214) {
                return new CommonPairDoPageList();
            }

            return null;
        }
    };
    public static final Parcelable.Creator<CommonPairDoPageList> CREATOR = new Parcelable.Creator<CommonPairDoPageList>() {
        public CommonPairDoPageList createFromParcel(Parcel in) {
            return new CommonPairDoPageList(in);
        }

        public CommonPairDoPageList[] newArray(int size) {
            return new CommonPairDoPageList[size];
        }
    };

    public int recordCount;
    public int startIndex;
    public boolean isEnd;
    public int nextStartIndex;
    public String emptyMsg;
    public String queryID;

    public CommonPairDoPageList() {
    }

    /**
     * Reads hashes until one is zero or negative. The six known hashes set their fields, whatever
     * order they arrive in. Any other hash, including members that ResultList itself might carry,
     * is skipped here.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();

            if (hash16 > 0) {
                switch (hash16) {
                    default:
                        unarchiver.skipAnyObject();
                        break;
                    case 3851:
                        this.isEnd = unarchiver.readBoolean();
                        break;
                    case 6013:
                        this.recordCount = unarchiver.readInt();
                        break;
                    case 11655:
                        this.queryID = unarchiver.readString();
                        break;
                    case 22275:
                        this.nextStartIndex = unarchiver.readInt();
                        break;
                    case 42085:
                        this.emptyMsg = unarchiver.readString();
                        break;
                    case 43620:
                        this.startIndex = unarchiver.readInt();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Read order must match writeToParcel exactly: three ints, with isEnd sent as an int, then
     * emptyMsg and queryID. Any isEnd value other than 1 reads as false. Parcel string reads
     * return null where a null was written.
     */
    private CommonPairDoPageList(Parcel in) {
        this.recordCount = in.readInt();
        this.startIndex = in.readInt();
        this.isEnd = (in.readInt() == 1);
        this.nextStartIndex = in.readInt();
        this.emptyMsg = in.readString();
        this.queryID = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.recordCount);
        dest.writeInt(this.startIndex);
        // isEnd is encoded as 1 or 0 so the int-based read on the other side can restore it.
        dest.writeInt(this.isEnd ? 1 : 0);
        dest.writeInt(this.nextStartIndex);
        dest.writeString(this.emptyMsg);
        dest.writeString(this.queryID);
    }
}

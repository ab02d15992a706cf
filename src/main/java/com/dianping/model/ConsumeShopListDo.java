/*
 * Carries paging metadata for a list result: a total count, start indexes, an end flag, an
 * empty-list message and a query id. It is built from the archive stream by decode or from a
 * Parcel by the private constructor. It extends ResultList, but decode and the parcel methods here
 * handle just the six fields declared in this class.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ConsumeShopListDo extends ResultList {

    static {
        b.a("dd3a49db2d6ae37ec3e3ff86c8a4bd55");
    }

    public static final DecodingFactory<ConsumeShopListDo> DECODER = new DecodingFactory<ConsumeShopListDo>() {

        @Override
        public ConsumeShopListDo[] createArray(int size) {
            return new ConsumeShopListDo[size];
        }

        @Override
        public ConsumeShopListDo createInstance(int type) {
            // Any type code other than this one makes the factory return null.
            if (type == 42591) {
                return new ConsumeShopListDo();
            }
            return null;
        }

    };

    public static final Parcelable.Creator<ConsumeShopListDo> CREATOR = new Parcelable.Creator<ConsumeShopListDo>() {

        @Override
        public ConsumeShopListDo createFromParcel(Parcel in) {
            return new ConsumeShopListDo(in);
        }

        @Override
        public ConsumeShopListDo[] newArray(int size) {
            return new ConsumeShopListDo[size];
        }

    };

    /**
     * 总数返回
     */
    public int recordCount;

    /**
     * 起始下标
     */
    public int startIndex;

    /**
     * 是否最后一页
     */
    public boolean isEnd;

    /**
     * 下一页起始下标
     */
    public int nextStartIndex;

    /**
     * 空列表提示信息
     */
    public String emptyMsg;

    public String queryID;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int seq = decoder.readMemberHash16();
            // Decoding stops at the first key of zero or below. Fields whose keys never arrive
            // keep their defaults, and a repeated key overwrites the earlier value.
            if (seq <= 0) {
                break;
            }
            if (seq == 3851) {
                isEnd = decoder.readBoolean();
            } else if (seq == 6013) {
                recordCount = decoder.readInt();
            } else if (seq == 11655) {
                queryID = decoder.readString();
            } else if (seq == 22275) {
                nextStartIndex = decoder.readInt();
            } else if (seq == 42085) {
                emptyMsg = decoder.readString();
            } else if (seq == 43620) {
                startIndex = decoder.readInt();
            } else {
                // Unrecognised keys are skipped so the loop can move past members this class does
                // not hold.
                decoder.skipAnyObject();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (recordCount, startIndex, isEnd, nextStartIndex, emptyMsg, queryID) is
        // the contract with the private constructor. Reordering either side shifts every later
        // field.
        dest.writeInt(recordCount);
        dest.writeInt(this.startIndex);
        // The boolean travels as an int, 1 for true and 0 for false; the constructor treats
        // anything but 1 as false.
        dest.writeInt(this.isEnd ? 1 : 0);
        dest.writeInt(this.nextStartIndex);
        dest.writeString(this.emptyMsg);
        dest.writeString(this.queryID);
    }

    public ConsumeShopListDo() {
    }

    private ConsumeShopListDo(Parcel in) {
        recordCount = in.readInt();
        startIndex = in.readInt();
        isEnd = (in.readInt() == 1) ? true : false;
        nextStartIndex = in.readInt();
        // A null string written by writeString comes back as null here.
        emptyMsg = in.readString();
        queryID = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

/*
 * Holds paging values for a list of consume orders: a record count, start and next-start indexes,
 * an end flag, an empty-list message and a query id. decode fills them by member key, and the
 * Parcel methods copy the same six members in one fixed order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MOPayConsumeOrderList extends ResultList {

    static {
        b.a("36dc9688fea3230569d1782b6e0f43a5");
    }

    public static final DecodingFactory<MOPayConsumeOrderList> DECODER = new DecodingFactory<MOPayConsumeOrderList>() {
        @Override
        public MOPayConsumeOrderList[] createArray(int size) {
            return new MOPayConsumeOrderList[size];
        }

        @Override
        public MOPayConsumeOrderList createInstance(int type) {
            // 41450 is the only code that builds an instance; any other code gives null.
            if (type == 41450) {
                return new MOPayConsumeOrderList();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<MOPayConsumeOrderList> CREATOR = new Parcelable.Creator<MOPayConsumeOrderList>() {
        @Override
        public MOPayConsumeOrderList createFromParcel(Parcel source) {
            return new MOPayConsumeOrderList(source);
        }

        @Override
        public MOPayConsumeOrderList[] newArray(int size) {
            return new MOPayConsumeOrderList[size];
        }
    };

    /**
	 * 记录数
	 */
    public int recordCount;

    /**
	 * 从哪个位置开始
	 */
    public int startIndex;

    /**
	 * 是否到底了
	 */
    public boolean isEnd;

    /**
	 * 下次从哪个位置开始
	 */
    public int nextStartIndex;

    /**
	 * 暂无数据提示语
	 */
    public String emptyMsg;

    /**
	 * 请求id
	 */
    public String queryID;

    public MOPayConsumeOrderList() {
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();
            // Reading ends at a non-positive key; absent members stay 0, false or null, so a
            // response with no end member reads as not at the end.
            if (hash16 <= 0) {
                break;
            }
            switch (hash16) {
                case 6013:
                    recordCount = unarchiver.readInt();
                    break;
                case 43620:
                    startIndex = unarchiver.readInt();
                    break;
                case 3851:
                    isEnd = unarchiver.readBoolean();
                    break;
                case 22275:
                    nextStartIndex = unarchiver.readInt();
                    break;
                case 42085:
                    emptyMsg = unarchiver.readString();
                    break;
                case 11655:
                    queryID = unarchiver.readString();
                    break;
                default:
                    // Keys outside these six cases are skipped whole, which keeps the next key
                    // read aligned.
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.recordCount);
        dest.writeInt(this.startIndex);
        // isEnd is stored as 1 or 0, and the constructor below turns only 1 back into true.
        dest.writeInt(this.isEnd ? 1 : 0);
        dest.writeInt(this.nextStartIndex);
        dest.writeString(this.emptyMsg);
        dest.writeString(this.queryID);
    }

    /**
     * Reads the six values in the order written: four ints, isEnd among them, then two strings.
     * Example: recordCount 20, startIndex 0, isEnd false and nextStartIndex 20 are written as 20,
     * 0, 0, 20 and come back as 20, 0, false, 20.
     */
    private MOPayConsumeOrderList(Parcel src) {
        this.recordCount = src.readInt();
        this.startIndex = src.readInt();
        this.isEnd = src.readInt() == 1;
        this.nextStartIndex = src.readInt();
        this.emptyMsg = src.readString();
        this.queryID = src.readString();
    }
}

/*
 * Holds the paging state of a project-list query: total record count, start index, next start
 * index, an end flag, an empty-result message and a query id. It extends ResultList. decode fills
 * these fields from an Unarchiver by integer key, and writeToParcel and the private constructor
 * carry them through a Parcel in a fixed order. The isEnd and nextStartIndex keys (3851, 22275)
 * match those ConsumeDealList uses.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ConsumeProjectListDo
        extends ResultList {
    static {
        b.a("34248ddd730e154271ba1a9d03b50ca6");
    }

    /**
     * DECODER and CREATOR are declared with ConsumeProjectListDo types, so they build this class
     * rather than the superclass.
     */
    public static final DecodingFactory<ConsumeProjectListDo> DECODER = new DecodingFactory<ConsumeProjectListDo>() {

        public ConsumeProjectListDo[] createArray(int n) {
            return new ConsumeProjectListDo[n];
        }

        public ConsumeProjectListDo createInstance(int n) {
            // Only type code 18243 creates an instance; any other code returns null.
            if (n == 18243) {
                return new ConsumeProjectListDo();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<ConsumeProjectListDo> CREATOR = new Parcelable.Creator<ConsumeProjectListDo>() {

        public ConsumeProjectListDo createFromParcel(Parcel parcel) {
            return new ConsumeProjectListDo(parcel);
        }

        public ConsumeProjectListDo[] newArray(int n) {
            return new ConsumeProjectListDo[n];
        }
    };

    /**
     * 结果集总数
     */
    public int recordCount;
    /**
     * 查询起始位置
     */
    public int startIndex;
    /**
     * 是否最后一页
     */
    public boolean isEnd;
    /**
     * 下次查询值
     */
    public int nextStartIndex;
    /**
     * 空结果提示文案
     */
    public String emptyMsg;
    /**
     * 查询ID
     */
    public String queryID;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Stops at the first key of zero or less. Only the six fields declared in this class are
        // matched, and every other key goes to skipAnyObject. None of these overrides calls the
        // superclass versions.
        while (true) {
            int n = unarchiver.readMemberHash16();
            if (n <= 0) {
                break;
            }
            switch (n) {
                default:
                    unarchiver.skipAnyObject();
                    break;
                case 3851:
                    this.isEnd = unarchiver.readBoolean();
                    break;
                case 43620:
                    this.startIndex = unarchiver.readInt();
                    break;
                case 22275:
                    this.nextStartIndex = unarchiver.readInt();
                    break;
                case 6013:
                    this.recordCount = unarchiver.readInt();
                    break;
                case 42085:
                    this.emptyMsg = unarchiver.readString();
                    break;
                case 11655:
                    this.queryID = unarchiver.readString();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.recordCount);
        out.writeInt(this.startIndex);
        // Stored as 1 or 0; the constructor reads back true only for 1.
        out.writeInt(this.isEnd ? 1 : 0);
        out.writeInt(this.nextStartIndex);
        out.writeString(this.emptyMsg);
        out.writeString(this.queryID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ConsumeProjectListDo() {
    }

    /**
     * Reads recordCount, startIndex, the flag, nextStartIndex, emptyMsg and queryID in
     * writeToParcel's order.
     */
    private ConsumeProjectListDo(Parcel source) {
        recordCount = source.readInt();
        startIndex = source.readInt();
        isEnd = source.readInt() == 1;
        nextStartIndex = source.readInt();
        emptyMsg = source.readString();
        queryID = source.readString();
    }
}

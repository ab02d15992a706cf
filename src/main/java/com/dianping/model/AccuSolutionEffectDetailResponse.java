/*
 * Carries the paging state of a result list response: total record count, start index, end flag,
 * next start index, an empty-state message and a query id. It extends ResultList and declares its
 * own decode, parcel constructor and writeToParcel, which handle the six fields declared here.
 * decode fills them from member hashes in the archive stream. The parcel pair writes and reads
 * them in one fixed order, storing the boolean isEnd as an int.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class AccuSolutionEffectDetailResponse extends ResultList {

    static {
        b.a("9a61f7de046cef2878412b418341afed");
    }

    public static final DecodingFactory<AccuSolutionEffectDetailResponse> DECODER = new DecodingFactory<AccuSolutionEffectDetailResponse>() {

        @Override
        public AccuSolutionEffectDetailResponse[] createArray(int size) {
            return new AccuSolutionEffectDetailResponse[size];
        }

        @Override
        public AccuSolutionEffectDetailResponse createInstance(int type) {
            // Only tag 18652 produces an instance; any other tag returns null.
            if (type == 18652) {
                return new AccuSolutionEffectDetailResponse();
            } else {
                return null;
            }
        }

    };


    /**
     * 数据总条目数
     */
    public int recordCount;

    /**
     * 数据开始条目索引
     */
    public int startIndex;

    /**
     * 是否结束
     */
    public boolean isEnd;

    /**
     * 下次开始的索引
     */
    public int nextStartIndex;

    public String emptyMsg;

    /**
     * 查询列表的id
     */
    public String queryID;


    public static final Parcelable.Creator<AccuSolutionEffectDetailResponse> CREATOR = new Parcelable.Creator<AccuSolutionEffectDetailResponse>() {
        @Override
        public AccuSolutionEffectDetailResponse createFromParcel(Parcel source) {
            return new AccuSolutionEffectDetailResponse(source);
        }

        @Override
        public AccuSolutionEffectDetailResponse[] newArray(int size) {
            return new AccuSolutionEffectDetailResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public AccuSolutionEffectDetailResponse() {}

    /**
     * Read order must mirror writeToParcel. isEnd comes back true only for a stored value of 1, so
     * the 1/0 encoding on write is what lets it round-trip.
     */
    private AccuSolutionEffectDetailResponse(Parcel in) {
        recordCount = in.readInt();
        startIndex = in.readInt();
        isEnd = in.readInt() == 1;
        nextStartIndex = in.readInt();
        emptyMsg = in.readString();
        queryID = in.readString();
    }


    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        // Stops at a member hash of zero or below. Members absent from the stream leave their
        // fields at the defaults, so isEnd stays false and the indexes stay 0.
        while (true) {
            int hash = archiver.readMemberHash16();
            if (hash <= 0) {
                return;
            }
            switch (hash) {
                case 3851:
                    // Here the flag is read with readBoolean, whereas the parcel path stores the
                    // same flag as an int.
                    isEnd = archiver.readBoolean();
                    break;
                case 6013:
                    recordCount = archiver.readInt();
                    break;
                case 11655:
                    queryID = archiver.readString();
                    break;
                case 22275:
                    nextStartIndex = archiver.readInt();
                    break;
                case 42085:
                    emptyMsg = archiver.readString();
                    break;
                case 43620:
                    startIndex = archiver.readInt();
                    break;
                default:
                    archiver.skipAnyObject();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(recordCount);
        dest.writeInt(startIndex);
        // Stored as 1 or 0 to match the == 1 test in the Parcel constructor.
        dest.writeInt(isEnd ? 1 : 0);
        dest.writeInt(nextStartIndex);
        dest.writeString(emptyMsg);
        dest.writeString(queryID);
    }
}

/*
 * Decodes and parcels six list-level values: recordCount, startIndex, nextStartIndex, isEnd,
 * emptyMsg and queryID. It extends ResultList, and the @Override markers show that ResultList
 * already declares describeContents, decode and writeToParcel. Here those methods handle only the
 * six fields declared in this class. An instance is built either by DECODER, which then needs
 * decode, or by CREATOR from a Parcel that writeToParcel produced in the same field order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

/**
 * Because the fields declared here share names with ones a superclass could have, the this.field
 * assignments below go to the fields in this class.
 */
public class MarketDealGroupDoResponse extends ResultList
{
    static {
        PaladinResources.register("d749986116ac63b8fe9484d6ad4761fa");
    }

    public static final ArchiveFactory<MarketDealGroupDoResponse> DECODER = new ArchiveFactory<MarketDealGroupDoResponse>() {
        @Override
        public MarketDealGroupDoResponse[] createArray(final int length) {
            return new MarketDealGroupDoResponse[length];
        }
        
        @Override
        public MarketDealGroupDoResponse createInstance(final int token) {
            // Token 63529 selects this type; for any other token the factory returns null.
            if (token == 63529) {
                return new MarketDealGroupDoResponse();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<MarketDealGroupDoResponse> CREATOR = new Parcelable.Creator<MarketDealGroupDoResponse>() {
        @Override
        public MarketDealGroupDoResponse createFromParcel(final Parcel in) {
            return new MarketDealGroupDoResponse(in);
        }
        
        @Override
        public MarketDealGroupDoResponse[] newArray(final int size) {
            return new MarketDealGroupDoResponse[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void decode(final ArchiveDecoder in) throws ArchiveException {
        // Only the six tags below are stored; every other tag is skipped with skipValue. The loop
        // ends when nextTag returns zero or less. Integer fields that are never sent stay 0, and
        // isEnd stays false.
        while (true) {
            final int tag = in.nextTag();
            if (tag <= 0) {
                break;
            }
            switch (tag) {
                case 3851: {
                    this.isEnd = in.readBoolean();
                    continue;
                }
                case 42085: {
                    this.emptyMsg = in.readString();
                    continue;
                }
                case 22275: {
                    this.nextStartIndex = in.readInt();
                    continue;
                }
                case 11655: {
                    this.queryID = in.readString();
                    continue;
                }
                case 43620: {
                    this.startIndex = in.readInt();
                    continue;
                }
                case 6013: {
                    this.recordCount = in.readInt();
                    continue;
                }
                default: {
                    in.skipValue();
                    continue;
                }
            }
        }
    }
    
    /**
     * Reads recordCount, startIndex, the isEnd int, nextStartIndex, emptyMsg and queryID in that
     * order. Four ints come before the two strings, so a change to the order on one side misreads
     * the rest.
     */
    private MarketDealGroupDoResponse(final Parcel in) {
        this.recordCount = in.readInt();
        this.startIndex = in.readInt();
        // The value 1 means true and anything else means false, matching the 1/0 that
        // writeToParcel writes.
        this.isEnd = (in.readInt() == 1);
        this.nextStartIndex = in.readInt();
        this.emptyMsg = in.readString();
        this.queryID = in.readString();
    }
    
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeInt(this.recordCount);
        out.writeInt(this.startIndex);
        out.writeInt(this.isEnd ? 1 : 0);
        out.writeInt(this.nextStartIndex);
        out.writeString(this.emptyMsg);
        out.writeString(this.queryID);
    }
    
    public MarketDealGroupDoResponse() {
    }
    
    public boolean isEnd;
    public String queryID;
    public int recordCount;
    public String emptyMsg;
    public int nextStartIndex;
    public int startIndex;
}

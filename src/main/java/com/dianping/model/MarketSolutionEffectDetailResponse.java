/*
 * Holds list-level response metadata: a record count, a start index, an end flag, the next start
 * index, an empty-state message and a query id. The class extends ResultList. decode and
 * writeToParcel here handle the six fields declared in this class, the first from an archive
 * stream and the second across an Android Parcel. The private constructor reads those same fields
 * back. DECODER and CREATOR expose the nested factories for the two paths.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MarketSolutionEffectDetailResponse extends ResultList {
    public static final DecodingFactory<MarketSolutionEffectDetailResponse> DECODER = new DecoderFactory();
    public static final Parcelable.Creator<MarketSolutionEffectDetailResponse> CREATOR = new ParcelCreator();
    public int recordCount;
    public int startIndex;
    public boolean isEnd;
    public int nextStartIndex;
    public String emptyMsg;
    public String queryID;

    static class DecoderFactory implements DecodingFactory<MarketSolutionEffectDetailResponse> {
        DecoderFactory() {
        }

        public MarketSolutionEffectDetailResponse[] createArray(int count) {
            return new MarketSolutionEffectDetailResponse[count];
        }

        public MarketSolutionEffectDetailResponse createInstance(int hash) {
            // Only hash 29340 creates a response, and any other hash returns null.
            if (hash == 29340) {
                return new MarketSolutionEffectDetailResponse();
            }
            return null;
        }
    }

    static class ParcelCreator implements Parcelable.Creator<MarketSolutionEffectDetailResponse> {
        ParcelCreator() {
        }

        public MarketSolutionEffectDetailResponse createFromParcel(Parcel parcel) {
            return new MarketSolutionEffectDetailResponse(parcel);
        }

        public MarketSolutionEffectDetailResponse[] newArray(int size) {
            return new MarketSolutionEffectDetailResponse[size];
        }
    }

    static {
        b.a("2e42abec06af1481de63ea4c0fcf29ac");
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Ids 3851 and 22275 map to isEnd and nextStartIndex, the same ids the paged list models use
     * for those fields. Ids 6013, 43620, 11655 and 42085 fill recordCount, startIndex, queryID and
     * emptyMsg. Unknown ids are skipped, and an id of zero or less ends decoding.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.readMemberHash16();
            if (memberId <= 0) {
                return;
            }
            switch (memberId) {
                case 3851:
                    this.isEnd = decoder.readBoolean();
                    break;
                case 6013:
                    this.recordCount = decoder.readInt();
                    break;
                case 11655:
                    this.queryID = decoder.readString();
                    break;
                case 22275:
                    this.nextStartIndex = decoder.readInt();
                    break;
                case 42085:
                    this.emptyMsg = decoder.readString();
                    break;
                case 43620:
                    this.startIndex = decoder.readInt();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.recordCount);
        parcel.writeInt(this.startIndex);
        // isEnd is written as 1 or 0 between the other ints. The constructor reads it back at the
        // same position and treats only 1 as true.
        parcel.writeInt(this.isEnd ? 1 : 0);
        parcel.writeInt(this.nextStartIndex);
        parcel.writeString(this.emptyMsg);
        parcel.writeString(this.queryID);
    }

    public MarketSolutionEffectDetailResponse() {}

    /**
     * Reads the four ints first and the two strings after, matching the write order. For example,
     * recordCount 40, startIndex 20, isEnd false and nextStartIndex 40 are written as 40, 20, 0,
     * 40, and the same values are read back.
     */
    private MarketSolutionEffectDetailResponse(Parcel parcel) {
        this.recordCount = parcel.readInt();
        this.startIndex = parcel.readInt();
        this.isEnd = parcel.readInt() == 1;
        this.nextStartIndex = parcel.readInt();
        this.emptyMsg = parcel.readString();
        this.queryID = parcel.readString();
    }
}

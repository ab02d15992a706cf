/*
 * Wraps an array of RecommendArtisan entries plus an int matchId, decoded from an Unarchiver
 * stream or copied through a Parcel. Array elements are delegated to RecommendArtisan: decode
 * reads them through its DECODER and the Parcel path uses its CREATOR, so each element's own field
 * order applies inside the array.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class RecommendArtisanList implements Parcelable, Decoding {
    public static final DecodingFactory<RecommendArtisanList> DECODER = new DecodingFactory<RecommendArtisanList>() {
        public RecommendArtisanList[] createArray(int size) {
            return new RecommendArtisanList[size];
        }

        // Returns an instance only for type id 61726, else null.
        public RecommendArtisanList createInstance(int type) {
            if (type == 61726) {
                return new RecommendArtisanList();
            }
            return null;
        }
    };
    public static final Creator<RecommendArtisanList> CREATOR = new Creator<RecommendArtisanList>() {
        public RecommendArtisanList createFromParcel(Parcel in) {
            return new RecommendArtisanList(in);
        }

        public RecommendArtisanList[] newArray(int size) {
            return new RecommendArtisanList[size];
        }
    };
    public RecommendArtisan[] list;
    public int matchId;

    static {
        b.a("270236e8aa451691aef836dc5b376388");
    }

    public RecommendArtisanList() {}

    /**
     * matchId must be read before the array because writeToParcel writes it first.
     * createTypedArray yields null when a null array was written, and null slots stay null.
     */
    private RecommendArtisanList(Parcel in) {
        this.matchId = in.readInt();
        this.list = in.createTypedArray(RecommendArtisan.CREATOR);
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.matchId);
        out.writeTypedArray(this.list, flags);
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                switch (readMemberHash16) {
                    case 9370:
                        // The nested array is built element by element with
                        // RecommendArtisan.DECODER. The same key 9370 selects the list member in
                        // ReducerListDo and SalesDealGroupList.
                        this.list = unarchiver.readArray(RecommendArtisan.DECODER);
                        break;
                    case 35063:
                        this.matchId = unarchiver.readInt();
                        break;
                    // Unrecognised members are skipped, and a list missing from the stream stays
                    // null, so readers must check it before iterating.
                    default:
                        unarchiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public int describeContents() {
        return 0;
    }
}

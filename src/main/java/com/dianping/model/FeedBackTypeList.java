/*
 * Wraps an array of FeedBackType entries so the whole list can be decoded from an archive and
 * passed through a Parcel. decode fills list by handing each element to FeedBackType.DECODER. The
 * Parcel path writes the array as a typed array and rebuilds it with FeedBackType.CREATOR, so the
 * element and list encodings must stay in step.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class FeedBackTypeList implements Parcelable, Decoding {

    static {
        b.a("6c06d5595a749c0e70057a437c5ebfa6");
    }

    public static final DecodingFactory<FeedBackTypeList> DECODER = new DecodingFactory<FeedBackTypeList>() {
        public FeedBackTypeList[] createArray(int size) {
            return new FeedBackTypeList[size];
        }

        public FeedBackTypeList createInstance(int type) {
            if (type == 1474) {
                return new FeedBackTypeList();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<FeedBackTypeList> CREATOR = new Parcelable.Creator<FeedBackTypeList>() {
        public FeedBackTypeList createFromParcel(Parcel in) {
            return new FeedBackTypeList(in);
        }

        public FeedBackTypeList[] newArray(int size) {
            return new FeedBackTypeList[size];
        }
    };
    /**
     * Null until decode sees the list member or the Parcel constructor runs. A null array survives
     * a Parcel round trip as null, because writeTypedArray records a negative length that
     * createTypedArray turns back into null.
     */
    public FeedBackType[] list;

    public FeedBackTypeList() {
    }

    public int describeContents() {
        return 0;
    }

    private FeedBackTypeList(Parcel parcel) {
        this.list = parcel.createTypedArray(FeedBackType.CREATOR);
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int address = unarchiver.readMemberHash16();
            // Positive hashes are members; zero or below marks the end of this object and returns.
            // Only the list member is read, and every other member is skipped.
            if (address > 0) {
                if (address != 9370) {
                    unarchiver.skipAnyObject();
                } else {
                    this.list = unarchiver.readArray(FeedBackType.DECODER);
                }
            } else {
                return;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedArray(this.list, flags);
    }
}

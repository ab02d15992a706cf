/*
 * Holds one feedback type, a name and an integer id, which decode fills from an archive stream and
 * which moves between Android components as a Parcelable. The DECODER factory creates the empty
 * instance that decode then fills in. CREATOR rebuilds a copy from a Parcel written by
 * writeToParcel, so the private Parcel constructor and writeToParcel must handle the same fields
 * in the same order: the name string first, then the id int.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class FeedBackType implements Parcelable, Decoding {

    static {
        b.a("84c7aee796bfc4c78e7ce5bd514302da");
    }

    public static final DecodingFactory<FeedBackType> DECODER = new DecodingFactory<FeedBackType>() {
        public FeedBackType[] createArray(int size) {
            return new FeedBackType[size];
        }

        public FeedBackType createInstance(int type) {
            // Only this one type code yields an instance; any other code returns null, which
            // callers of the factory must handle.
            if (type == 64087) {
                return new FeedBackType();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<FeedBackType> CREATOR = new Parcelable.Creator<FeedBackType>() {
        public FeedBackType createFromParcel(Parcel in) {
            return new FeedBackType(in);
        }

        public FeedBackType[] newArray(int size) {
            return new FeedBackType[size];
        }
    };
    public String feedBackTypeName;
    public int feedBackTypeId;

    public FeedBackType() {
    }

    public int describeContents() {
        return 0;
    }

    private FeedBackType(Parcel parcel) {
        this.feedBackTypeName = parcel.readString();
        this.feedBackTypeId = parcel.readInt();
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Each pass reads one member hash, and a value of zero or below ends the object. A known
        // hash fills its field; any other member is skipped so its value is consumed and not
        // misread as the next hash. A field absent from the stream keeps its default (null or 0),
        // and a repeated hash overwrites the earlier value.
        while (true) {
            int address = unarchiver.readMemberHash16();
            if (address <= 0) {
                return;
            }
            if (address != 44089) {
                if (address != 65493) {
                    unarchiver.skipAnyObject();
                } else {
                    this.feedBackTypeName = unarchiver.readString();
                }
            } else {
                this.feedBackTypeId = unarchiver.readInt();
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.feedBackTypeName);
        parcel.writeInt(this.feedBackTypeId);
    }
}

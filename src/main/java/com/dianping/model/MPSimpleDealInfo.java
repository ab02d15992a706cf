/*
 * Models a deal with two int fields, productType and dealId, and three string fields. It is filled
 * either from a tagged archive stream, with DECODER creating the empty object and decode filling
 * it, or from an Android Parcel through CREATOR. writeToParcel and the private Parcel constructor
 * must keep one fixed order of values, because a parcel carries no tags.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class MPSimpleDealInfo implements Parcelable, ArchiveDecodable {
    static {
        PaladinResources.register("a79b83283a31bfc5e41e105d12205479");
    }

    public static final ArchiveFactory<MPSimpleDealInfo> DECODER = new ArchiveFactory<MPSimpleDealInfo>() {
        @Override
        public MPSimpleDealInfo[] createArray(int length) {
            return new MPSimpleDealInfo[length];
        }

        @Override
        public MPSimpleDealInfo createInstance(int token) {
            // Only token 10379 produces an instance; every other token gives null, so a caller
            // decoding the wrong type gets nothing back.
            if (token == 10379) {
                return new MPSimpleDealInfo();
            } else {
                return null;
            }
        }
    };
    public static final Creator<MPSimpleDealInfo> CREATOR = new Creator<MPSimpleDealInfo>() {
        @Override
        public MPSimpleDealInfo createFromParcel(Parcel in) {
            return new MPSimpleDealInfo(in);
        }

        @Override
        public MPSimpleDealInfo[] newArray(int size) {
            return new MPSimpleDealInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void decode(ArchiveDecoder in) throws ArchiveException {
        // The loop stops on the first tag that is zero or negative. Each of the five known tags
        // assigns one field, and a repeated tag overwrites the earlier value. Fields never seen
        // keep null or 0.
        while (true) {
            int tag = in.nextTag();
            if (tag <= 0) break;
            switch (tag) {
                case 7029:
                    this.dealName = in.readString();
                    break;
                case 65281:
                    this.dealId = in.readInt();
                    break;
                case 25128:
                    this.productType = in.readInt();
                    break;
                case 60981:
                    this.dealPrice = in.readString();
                    break;
                case 48622:
                    this.dealShortName = in.readString();
                    break;
                default:
                    // Skipping the value of an unknown tag keeps the stream aligned, so the next
                    // tag is read from the right position.
                    in.skipValue();
                    break;
            }
        }
    }

    /**
     * The order is string, int, string, string, int. Because ints and strings are interleaved,
     * swapping a readInt with a readString would not just swap two values; it would misread
     * everything after that point.
     */
    private MPSimpleDealInfo(Parcel in) {
        this.dealShortName = in.readString();
        this.productType = in.readInt();

        this.dealPrice = in.readString();
        this.dealName = in.readString();

        this.dealId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.dealShortName);
        out.writeInt(this.productType);

        out.writeString(this.dealPrice);
        out.writeString(this.dealName);

        out.writeInt(this.dealId);
    }

    public MPSimpleDealInfo() {
    }

    public int productType;
    public int dealId;

    public String dealShortName;
    public String dealPrice;
    public String dealName;

}

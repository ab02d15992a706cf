/*
 * Holds one shop record, with an int shopId and seven string fields, and offers two independent
 * ways to fill it. decode reads tagged values from an archive stream, after the DECODER factory
 * has produced an empty instance. CREATOR and writeToParcel copy the same fields across an Android
 * Parcel. The archive path finds each field by an integer tag, so the order of values in the
 * stream does not matter. The parcel path has no tags and depends only on the shared field order
 * of writeToParcel and the private Parcel constructor.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class MPShop implements Parcelable, ArchiveDecodable {
    static {
        PaladinResources.register("363254cb3caf73d9c35210f119dc6301");
    }

    /**
     * The archive layer calls createInstance with the type token it read. A fresh, empty MPShop
     * comes back only for token 18634, and any other token yields null. The instance stays empty
     * until decode runs on it.
     */
    public static final ArchiveFactory<MPShop> DECODER = new ArchiveFactory<MPShop>() {
        @Override
        public MPShop[] createArray(int length) {
            return new MPShop[length];
        }

        @Override
        public MPShop createInstance(int token) {
            if (token == 18634) {
                return new MPShop();
            } else {
                return null;
            }
        }
    };
    public static final Creator<MPShop> CREATOR = new Creator<MPShop>() {
        @Override
        public MPShop createFromParcel(Parcel in) {
            return new MPShop(in);
        }

        @Override
        public MPShop[] newArray(int size) {
            return new MPShop[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void decode(ArchiveDecoder in) throws ArchiveException {
        // Reads tag/value pairs until nextTag returns zero or less. If a tag appears twice, the
        // later value overwrites the earlier one. A field whose tag never appears keeps its
        // default: null for the strings, 0 for shopId.
        while (true) {
            int tag = in.nextTag();
            if (tag <= 0) break;
            switch (tag) {
                case 34843:
                    this.branchName = in.readString();
                    break;
                case 11524:
                    this.address = in.readString();
                    break;
                case 26623:
                    this.mainRegionName = in.readString();
                    break;
                case 11651:
                    this.shopName = in.readString();
                    break;
                case 58709:
                    this.mainCategoryName = in.readString();
                    break;
                case 58654:
                    this.distance = in.readString();
                    break;
                case 31070:
                    this.shopId = in.readInt();
                    break;
                case 19122:
                    this.score = in.readString();
                    break;
                default:
                    // The value of an unrecognised tag still has to be consumed. Without
                    // skipValue, the next nextTag call would read that value's bytes as if they
                    // were a tag.
                    in.skipValue();
                    break;
            }
        }
    }

    /**
     * Reads must match writeToParcel exactly: seven strings, mainRegionName through shopName, and
     * then the shopId int. If a field is inserted or moved on only one side, every later read is
     * shifted and picks up the wrong value or type.
     */
    private MPShop(Parcel in) {
        this.mainRegionName = in.readString();
        this.mainCategoryName = in.readString();

        this.distance = in.readString();
        this.score = in.readString();

        this.address = in.readString();
        this.branchName = in.readString();

        this.shopName = in.readString();
        this.shopId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.mainRegionName);
        out.writeString(this.mainCategoryName);

        out.writeString(this.distance);
        out.writeString(this.score);

        out.writeString(this.address);
        out.writeString(this.branchName);

        out.writeString(this.shopName);
        out.writeInt(this.shopId);
    }

    public MPShop() {
    }

    /**
     * shopId is the only int here; decode reads it under tag 31070, the same tag used for shopId
     * in the other account models.
     */
    public int shopId;

    public String shopName;
    public String branchName;
    public String address;

    public String score;
    public String distance;

    public String mainCategoryName;
    public String mainRegionName;

}

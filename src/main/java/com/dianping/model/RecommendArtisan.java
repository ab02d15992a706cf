/*
 * Holds one recommended artisan entry and moves it in two ways. decode fills the eight public
 * fields from an Unarchiver stream whose members are keyed by 16-bit hashes. writeToParcel and the
 * private Parcel constructor copy the same fields through an Android Parcel. DECODER lets array
 * decoders such as RecommendArtisanList build instances and arrays, and CREATOR does the same for
 * Parcel reads.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class RecommendArtisan implements Parcelable, Decoding {
    public static final DecodingFactory<RecommendArtisan> DECODER = new DecodingFactory<RecommendArtisan>() {
        public RecommendArtisan[] createArray(int size) {
            return new RecommendArtisan[size];
        }

        // Only type id 49844 yields a new instance; any other id returns null, so callers must
        // expect null for a mismatched type.
        public RecommendArtisan createInstance(int type) {
            if (type == 49844) {
                return new RecommendArtisan();
            }
            return null;
        }
    };
    public static final Creator<RecommendArtisan> CREATOR = new Creator<RecommendArtisan>() {
        public RecommendArtisan createFromParcel(Parcel in) {
            return new RecommendArtisan(in);
        }

        public RecommendArtisan[] newArray(int size) {
            return new RecommendArtisan[size];
        }
    };
    public String artisanDetailUrl;
    public String artisanName;
    public String avatar;
    public int receiveOrderCount;
    public int skuId;
    public String servicePrice;
    public int worksCount;
    public int artisanId;

    static {
        b.a("208a49bcdcd8bc91ad07bb93aab68ff3");
    }

    public RecommendArtisan() {}

    /**
     * Reads fields by position, in exactly the order writeToParcel writes them (url, skuId,
     * artisanId, receiveOrderCount, avatar, name, price, worksCount), not in declaration order.
     * Reordering only one side shifts every later value, so a string would be read where an int
     * was written.
     */
    private RecommendArtisan(Parcel in) {
        this.artisanDetailUrl = in.readString();
        this.skuId = in.readInt();
        this.artisanId = in.readInt();
        this.receiveOrderCount = in.readInt();
        this.avatar = in.readString();
        this.artisanName = in.readString();
        this.servicePrice = in.readString();
        this.worksCount = in.readInt();
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.artisanDetailUrl);
        out.writeInt(this.skuId);
        out.writeInt(this.artisanId);
        out.writeInt(this.receiveOrderCount);
        out.writeString(this.avatar);
        out.writeString(this.artisanName);
        out.writeString(this.servicePrice);
        out.writeInt(this.worksCount);
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Each member starts with its hash; zero or below ends the object, and every positive
            // hash has its value consumed before the loop repeats.
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                switch (readMemberHash16) {
                    case 1596:
                        this.skuId = unarchiver.readInt();
                        break;
                    case 10713:
                        this.servicePrice = unarchiver.readString();
                        break;
                    case 14898:
                        this.artisanDetailUrl = unarchiver.readString();
                        break;
                    case 30601:
                        this.worksCount = unarchiver.readInt();
                        break;
                    case 46077:
                        this.artisanId = unarchiver.readInt();
                        break;
                    case 47105:
                        this.receiveOrderCount = unarchiver.readInt();
                        break;
                    case 55534:
                        this.avatar = unarchiver.readString();
                        break;
                    case 57612:
                        this.artisanName = unarchiver.readString();
                        break;
                    // Unknown hashes have their value skipped, so extra members in the stream do
                    // not break decoding. Members absent from the stream keep their prior values,
                    // which are null or 0 on a fresh instance. For example, hashes 1596, an
                    // unknown one, then 0 set skuId, skip one value and return.
                    default:
                        unarchiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }
}
